/*
 * Holds ants in a growable array compared by y coordinate. Only the first currentSize slots hold
 * entries, and the backing array doubles when an add fills it, so a free slot remains after each
 * add; for example a capacity of 8 grows to 16 on the eighth add. binaryIndexOfEntry and
 * insertionSort treat the order as descending y, while sort orders the whole backing array, empty
 * slots included, by ascending y with nulls last.
 */
package com.welronix.anthill_full.utility;

import com.welronix.anthill_full.items.nontool.Ant;

import java.util.Arrays;
import java.util.Comparator;

public class AntArray {

    private int currentSize = 0;
    private int fullSize;
    private Ant [] ants;
    private final static int SAME_ORDER = 0;
    private final static int ASCENDING_ORDER = 1;
    private final static int DECENDING_ORDER = -1;
    
    public AntArray(int initSize){
        fullSize = initSize;
        ants = new Ant[fullSize];
    }
       
    /**
     * Returns 1 when ant1 has the greater y, 0 when the values are equal and -1 otherwise; a null
     * ant1 counts as greater and a null ant2 as smaller.
     */
    private int compareY(Ant ant1,Ant ant2){
        if (ant1 == null) return ASCENDING_ORDER;
        if (ant2 == null) return DECENDING_ORDER;
        if (ant1.getY() > ant2.getY()) return ASCENDING_ORDER;
        else if (ant1.getY() == ant2.getY()) return SAME_ORDER;
        else return DECENDING_ORDER;
    }
    
    private void resize(){
        fullSize = fullSize << 1;
        Ant [] newAnts = new Ant[fullSize];
        for (int i = 0; i < currentSize; i++){
            newAnts[i] = ants[i];
        }
        ants = newAnts;
    }
    
    public void addElement(Ant newAnt){
        ants[currentSize++] = newAnt; // Adds ant then increases current size.
        if (currentSize == fullSize) this.resize();
    }
    
    /**
     * Finds the insertion point in a list sorted by descending y: it returns the first index whose
     * ant has a smaller y than the given one, so entries with an equal y stay ahead of the new
     * one. For ys 9, 7, 7, 3 and an ant with y 7 it returns 3.
     */
    public int binaryIndexOfEntry(Ant ant){
        int min = 0;
        int max = this.currentSize;
        int index = -1;
        while (min < max) {
            index = min + (max - min) / 2;
            if (compareY(ant, elementAt(index)) != ASCENDING_ORDER) {
                min = index + 1;
            } else {
                max = index;
            }
        }
        return min;
    }
    
    public Ant elementAt(int index){
        return this.ants[index];
    }
    
    /**
     * The size is raised and the array grown before shifting, so the shift that starts at the new
     * end has a slot to write into.
     */
    public void insertElementAt(int index, Ant ant){
        this.currentSize++;
        if (this.currentSize == this.fullSize) this.resize();
        for (int i = this.currentSize; i > index; i--){
            ants[i] = ants[i - 1];
        }
        this.ants[index] = ant;

    }

    public void insertionSort() {
        int i = 1;
        while (i < this.currentSize) {
            int j = i - 1;
            Ant z = this.elementAt(i);
            while (j >= 0 && compareY(z, this.elementAt(j)) == ASCENDING_ORDER) {
                this.ants[j+1] = this.elementAt(j);
                j--;
            }
            if (j+1 != i) this.ants[j+1] = z;
            i++;
        }
    }
    
    /**
     * Matches by identity, shifts every later entry left one slot and clears the freed last slot;
     * an ant that is not present leaves the array unchanged.
     */
    public void removeElement(Ant ant){
        boolean foundAnt = false;
        for (int i = 0; i < currentSize; i++) {
            if (ants[i] == ant) foundAnt = true;
            if (foundAnt) {
                if (i < currentSize-1) ants[i] = ants[i+1];
                else ants[i] = null;
            }
        }
        if (foundAnt) currentSize--;
    }
    
    public int size(){
        return this.currentSize;
    }
    
    public void sort(){
        Arrays.sort(this.ants, new Comparator() {
            public int compare(final Object o1, final Object o2) {
               if (o1 == null) return o2 == null ? SAME_ORDER : ASCENDING_ORDER;
               if (o2 == null) return DECENDING_ORDER;
               if (((Ant) o1).getY() > ((Ant) o2).getY()) return ASCENDING_ORDER;
               else if (((Ant) o1).getY() == ((Ant) o2).getY()) return SAME_ORDER;
               else return DECENDING_ORDER;
            }
         });
   
    }
}
