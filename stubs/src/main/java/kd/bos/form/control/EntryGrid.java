/* Stand-in for the platform's EntryGrid: an entry grid whose rows can be selected. */
package kd.bos.form.control;

public class EntryGrid extends AbstractGrid {
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int... rows) {
        selectRows = rows;
    }
}
