import java.util.ArrayList;

/**
 This class has been defined to replace Java Vector class.
 */
public class sarray extends ArrayList {
	/**
	 * Updated only by elementAt and setLastIndex, not by get, add or remove.
	 */
	private int last_index = 0;
    /** 
	 Returns the length of the array
     @return the length of the array (int)
	 */
    public int length() {
        return size();
    }
	/**
	 Returns the element located at a certain position in the array
	 @param index the position from which the element is retrieved (int)
	 @return the element value (Object)
	 */
    public Object elementAt(int index) {
        last_index = index;
        return get(index);
    }
	/**
	 Adds an element to the existing array
	 @param elem the element that is added (Object)
	 */
    public void addElement(Object elem) {
        add(elem);
    }
	/**
	 Sets the last index position in the array (int)
	 @param lindex integer value
	 */
    public void setLastIndex(int lindex) {
        last_index = lindex;
    }
	/**
	 Returns the last index position in the array (int)
	 */
    public int getLastIndex() {
        return last_index;
    }
	/**
	 Removes a certain element from the array (void)
	 @param index of the element that should be removed (void)
	 */
    public void removeElementAt(int index) {
        // Later elements shift down by one.
        remove(index);
    }
	/**
	 Removes a certain element value from the array
	 @param elem the element value whose content matches another element content should be removed (void)
	 */
    public void removeElement(Object elem) {
        // Matches with equals and removes only the first equal element; nothing happens if there
        // is none.
        int i=indexOf(elem);
        if (i > -1) remove(i);
    }
}
