package com.pspdfkit.internal.vendor.flatbuffers;

import java.nio.ByteBuffer;

/**
 * All vector accessor objects derive from this
 */
public class BaseVector {

    /** The vector. */
    private int vector;
    /** The length. */
    private int length;
    /** The element size. */
    private int element_size;
    /** The byte buffer ({@link ByteBuffer}) that stores the vector. */
    protected ByteBuffer bb;

    /**
     * Get the start data of a vector
     * @return The start of the vector
     */
    protected int __vector() {
        return vector;
    }

    /**
     * Get the element at a certain index
     * @param j The index of the element
     * @return The element position
     */
    protected int __element(int j) {
        // Byte offset of element j. For example, vector 100, element size 4 and j 3 give 112. The
        // index is not checked against length.
        return vector + j * element_size;
    }
    protected void __reset(int _vector, int _element_size, ByteBuffer _bb){
      this.bb = _bb;
      if(this.bb != null){
        this.vector = _vector;
        // The element count is stored as an int in the four bytes just before the vector start.
        this.length = this.bb.getInt(_vector - 4);
        this.element_size = _element_size;
      }
      else{
        // Without a buffer every field is zeroed, so length() returns 0.
        this.vector = 0;
        this.length = 0;
        this.element_size = 0;
      }
    }
    
    public void reset(){
        this.__reset(0, 0, null);
    }

    /**
     * Get the length of the vector
     * @return The length of the vector
     */
    public int length() {
        return length;
    }

}
