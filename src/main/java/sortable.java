 /**
 This class holds a key value that is used to sort a corresponding object. The sorting follows the natural order of the key.
 */
public class sortable implements Comparable {
    /**
     * Ordering uses the key alone, so keys in one sort must be mutually comparable and non-null.
     */
    private Comparable key="";
    private Object o=null;

    public sortable(Comparable key, Object o)    {
           this.key=key;
           this.o=o;
    }
	/**
	 Sets a new key value
	 @param key the key value as a Comparable object (void)
	 */
    public void setKey(Comparable key) {
           this.key=key;
    }
	/**
	 Returns the key value (Comparable)
	 */
    public Comparable getKey() {
           return key;
    }
	/**
	 Sets the object that corresponds to the key value
	 @param o the object (Object)
	 */
    public void setObject(Object o) {
           this.o=o;
    }
	/**
	 Returns the object (Object)
	 */
    public Object getObject() {
           return o;
    }
    // Comparator method
    public int compareTo(Object o) {
           // Throws ClassCastException if the argument is not a sortable.
           return key.compareTo(((sortable)o).getKey());
    }
}
