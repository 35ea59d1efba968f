/*
 * Serializable bag of public fields: a title, a note and four integers, with a fixed serial
 * version.
 */
package unnamed;

import java.io.Serializable;

public class Record2 implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public int width;
    public String note;
    public int height;
    public int offset;
    public int count;
}
