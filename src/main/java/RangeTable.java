import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Stores byte ranges, one per type key.
 */
public final class RangeTable {
    
    /**
     * Maps Integer type keys to FileUtil start/end pairs; adding the same type again replaces the
     * old range.
     */
    Hashtable ranges = new Hashtable();
    
    public RangeTable(){
        
    }
    
    
    /**
     * Add a range to list
     * 
     * @param startb   first byte's position
     * @param endb   last byte's position
     * @param type   key of the range
     */
    public final void addRange(int startb, int endb, int type){
        ranges.put(new Integer(type), new FileUtil(startb, endb));
    }
    
    /**
     * Changes end of a range and shifts all other ranges that end at or after its start
     * 
     * @param newLength new end of the range
     * @param type key of the range
     */
    public final void shiftRanges(int newLength, int type){
        // The type must already be present, otherwise ranges.get returns null and the cast fails.
        Integer currIndex = new Integer(type);
        int start = ((FileUtil) ranges.get(currIndex)).start;
        // Delta is the growth of the range, e.g. end 99 resized to 149 gives 50.
        int delta = newLength - ((FileUtil) ranges.get(currIndex)).end;
        
        //Update right element
        ranges.put(currIndex, new FileUtil(start, newLength));
        
        // The table is written while its keys are enumerated; only existing keys are replaced,
        // none are added.
        Enumeration keyEnum = ranges.keys();
        while(keyEnum.hasMoreElements()){
            Integer key = (Integer) keyEnum.nextElement();
            if(key.equals(currIndex)){
                continue;
            }
            
            int keyStart = ((FileUtil) ranges.get(key)).start;
            int keyEnd = ((FileUtil) ranges.get(key)).end;

            // Ranges ending at or after this range's start move by delta, e.g. another range
            // 200..300 becomes 250..350.
            if(keyEnd >= start){
                ranges.put(key, new FileUtil(keyStart + delta, keyEnd + delta));
            }
        }
    }
}
