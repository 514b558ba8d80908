/* Stand-in for the platform's ListSelectedRowCollection. The stand-in's lists have no "clear" button, so it never asks to clear. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    public boolean isClearFlag() {
        return false;
    }
}
