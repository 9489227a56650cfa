package kd.hr.homs.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Runs a query over many ids in batches, so that no single query carries too many ids.
 */
public class BatchExecuteUtils {
    private static final int BATCH_SIZE = 1000;

    /** Calls the function for each batch of ids and adds every row it returns to the sink. */
    public <T> void batchExecute(DynamicObjectCollection sink, Collection<T> ids,
        Function<List<T>, DynamicObjectCollection> function) {
        for (List<T> batch : Lists.partition(new ArrayList<>(ids), BATCH_SIZE)) {
            DynamicObjectCollection rows = function.apply(batch);
            if (rows != null) {
                sink.addAll(rows);
            }
        }
    }
}
