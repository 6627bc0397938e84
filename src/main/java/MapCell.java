/** One cell of the Collider grid: the floor segments crossing it, each packed as group << 8 | first point. */
public final class MapCell {
    int[] refs = new int[4];
    int count;

    void add(int ref) {
        if (count == refs.length) {
            int[] grown = new int[count << 1];
            System.arraycopy(refs, 0, grown, 0, count);
            refs = grown;
        }
        refs[count++] = ref;
    }
}
