/*
 * Replacement for the maker's model of an org whose belonging company is looked for.
 */
package kd.hr.haos.common.model.adminorg;

public class FindBelongCompanyModel {
    private long id;
    private long parentId;
    private long typeStdId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getTypeStdId() {
        return typeStdId;
    }

    public void setTypeStdId(long typeStdId) {
        this.typeStdId = typeStdId;
    }
}
