package com.pspdfkit.internal.ui.documentinfo

/**
 * A function that returns the content type of an item in a list.
 * @param contentType a function that returns the content type of an item in a list.
 * @param items a list of items.
 */
class DocumentInfoContentTypeFunction(
    private val contentType: (Any?) -> Any?, private val items: List<Any?>,
) : (Int) -> Any? {

  /**
   * Looks up the item at the given index, so an index outside items throws; the result is whatever
   * contentType returns for that item.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
