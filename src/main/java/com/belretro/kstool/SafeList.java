/*
 * Wraps an ArrayList so each single operation runs while holding a private lock. Sequences of
 * calls, such as get(0) followed by remove(0), still need an outer lock, as KImageUtil provides.
 * get turns any failure, including an out-of-range index, into null, while remove(int) and
 * add(int, T) throw as ArrayList does.
 */
package com.belretro.kstool;

import java.util.ArrayList;

public class SafeList<T> {
    private ArrayList<T> myList = null;
    /**
     * Used only as a monitor; its contents are never read.
     */
    private byte[] lock = new byte[1];

    public SafeList() {

        myList = new ArrayList<T>();
    }


    /**
     * Returns the backing list itself, so reads and writes through it bypass the lock.
     */
    public ArrayList<T> getMyList() {
        return myList;
    }

    /**
     * Swaps the backing list without taking the lock.
     */
    public void setMyList(ArrayList<T> l) {
        myList = l;
    }

    public T get(int pos) {

        T o = null;
        try {
            synchronized (lock) {
                o = myList.get(pos);
            }
        } catch (Exception ep) {
            o = null;
        }
        return o;

    }

    public void add(T object) {
        synchronized (lock) {
            myList.add(object);
        }
    }

    public void add(int pos, T object) {
        synchronized (lock) {
            myList.add(pos, object);
        }
    }

    public void remove(int index) {
        synchronized (lock) {
            myList.remove(index);
        }
    }

    public boolean remove(T object) {

        synchronized (lock) {
            return myList.remove(object);
        }
    }

    public int size() {
        synchronized (lock) {
            return myList.size();
        }
    }

    public void clear() {
        synchronized (lock) {
            myList.clear();
            for (T t : myList) {
                t = null;
            }
        }
    }

    /**
     * Index of the first element that equals q, or -1 if there is none.
     */
    public int find(T q) {
        synchronized (lock) {
            for (int i = 0; i < myList.size(); i++) {
                T t = myList.get(i);
                if (t.equals(q))
                    return i;
            }
            return -1;
        }
    }

    /**
     * Copies element references from index_begin up to, but not including, index_end, stopping at
     * the size. On 5 elements, (3, 10) gives elements 3 and 4.
     */
    public SafeList<T> getSubList(int index_begin, int index_end) {
        SafeList<T> subl = new SafeList<T>();
        synchronized (lock) {
            for (int i = index_begin; i < index_end && i < myList.size(); i++) {
                subl.add(myList.get(i));
            }
        }

        return subl;
    }

    public SafeList<T> getSubList(int index_begin) {
        SafeList<T> subl = new SafeList<T>();

        synchronized (lock) {
            for (int i = index_begin; i < myList.size(); i++) {
                subl.add(myList.get(i));
            }
        }
        return subl;
    }


    /**
     * Holds only this list's lock while reading l's backing list, so l itself is not locked during
     * the copy.
     */
    public void concatList(SafeList<T> l) {
        synchronized (lock) {
            for (T t : l.getMyList())
                myList.add(t);
        }
    }

}
