/*
 * Replacement for the maker's event before the template's header columns are written: columns by
 * sheet (entry key).
 */
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.LinkedHashMap;
import java.util.List;

import kd.hr.hies.common.dto.KeyValue;

public class BeforeCreateHeaderColumnEventArgs {
    private final LinkedHashMap<String, List<KeyValue>> headerWriterFormats;

    public BeforeCreateHeaderColumnEventArgs(LinkedHashMap<String, List<KeyValue>> headerWriterFormats) {
        this.headerWriterFormats = headerWriterFormats;
    }

    public LinkedHashMap<String, List<KeyValue>> getHeaderWriterFormats() {
        return headerWriterFormats;
    }
}
