/*
 * Serializable generic wrapper around one HashMap whose keys and values share type T.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;

public class MappedData<T> implements Serializable {

    /**
     * Null until setMap is called.
     */
    private HashMap<T, T> map;

    public HashMap<T, T> getMap() {
        return map;
    }

    public void setMap(HashMap<T, T> map) {
        this.map = map;
    }
}
