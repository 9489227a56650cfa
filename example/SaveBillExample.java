/*
 * The README's example: does the host's part only. It loads a small seed file into the stand-in
 * store, opens the org change detail bill with its plug-ins, performs one user action (save, after
 * picking an admin org) and prints what the view recorded.
 */
import kd.bos.bill.BillShowParameter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;

public class SaveBillExample {
    public static void main(String[] args) {
        Store.seed("example/seed.json");
        BillShowParameter param = new BillShowParameter();
        param.setFormId("homs_orgchgdetail");
        FormView bill = FormView.open(param);

        bill.getModel().setValue("number", "CHG-EX");
        bill.getModel().setValue("adminorg", args.length > 0 ? Long.parseLong(args[0]) : 102L);
        OperationResult result = bill.invokeOperation("save");

        System.out.println("saved: " + (result != null ? result.getSuccessPkIds() : "cancelled"));
        System.out.println("messages: " + bill.getMessages());
    }
}
