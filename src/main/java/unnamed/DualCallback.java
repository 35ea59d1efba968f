/*
 * Callback that receives new MappedData together with the previous data.
 */
package unnamed;

public interface DualCallback {
    void accept(MappedData data, MappedData oldData);
}
