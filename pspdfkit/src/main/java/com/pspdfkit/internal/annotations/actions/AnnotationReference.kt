package com.pspdfkit.internal.annotations.actions

/**
 * Reference to an annotation or a form field.
 *
 * @param objectNumber the object number of the referenced annotation.
 * @param generationNumber the generation number of the referenced annotation.
 * @param fieldName the name of the referenced form field.
 */
internal class AnnotationReference {

    /**
     * It is 0 if the reference is to a form field.
     */
    val objectNumber: Int
    /**
     * Not part of equals or hashCode, so references differing only in generation number compare
     * equal.
     */
    val generationNumber: Int

    val fieldName: String?

    constructor(objectNumber: Int, generationNumber: Int) : this(null, objectNumber, generationNumber)

    /**
     * Form field references always carry zero object and generation numbers.
     */
    constructor(fieldName: String) : this(fieldName, 0, 0)

    constructor(fieldName: String?, objectNumber: Int, generationNumber: Int) {
        this.objectNumber = objectNumber
        this.fieldName = fieldName
        this.generationNumber = generationNumber
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnnotationReference) return false

        if (objectNumber != other.objectNumber) return false
        // Two form field references with the same name are equal; annotation references compare by
        // object number with a null field name.
        if (fieldName != other.fieldName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = objectNumber
        // Uses the same fields as equals, e.g. object number 5 with no field name hashes to 155.
        result = 31 * result + (fieldName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return when {
            // A field name takes precedence in the text even when an object number is also set.
            fieldName != null -> "FormElement(fieldName=$fieldName)"
            else -> "Annotation(objectNumber=$objectNumber,generationNumber=$generationNumber)"
        }
    }
}
