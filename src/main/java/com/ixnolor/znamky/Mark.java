/* One mark from a tab-separated line: subfix, valwei and note. */
package com.ixnolor.znamky;

import java.util.HashMap;

public class Mark extends HashMap<String, String> {

    public Mark(String line) {
        String[] values = line.split("\t");
        put("subfix", values[0]);
        put("valwei", values[1]);
        put("note", values[2]);
    }

}
