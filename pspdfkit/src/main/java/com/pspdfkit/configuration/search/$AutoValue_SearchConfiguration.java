package com.pspdfkit.configuration.search;

import androidx.annotation.Nullable;

/**
 * Immutable value holder for search settings; equality and hashing cover all four fields, so two
 * configurations with equal values are interchangeable.
 */
abstract class $AutoValue_SearchConfiguration extends SearchConfiguration {
  
  private final int startSearchChars;
  
  private final int snippetLength;
  
  private final boolean startSearchOnCurrentPage;
  
  /**
   * Null means no upper limit on search results, not zero.
   */
  @Nullable
  private final Integer maxSearchResults;
  

  $AutoValue_SearchConfiguration(
      int startSearchChars,
      int snippetLength,
      boolean startSearchOnCurrentPage,
      @Nullable Integer maxSearchResults) {
    this.startSearchChars = startSearchChars;
    this.snippetLength = snippetLength;
    this.startSearchOnCurrentPage = startSearchOnCurrentPage;
    this.maxSearchResults = maxSearchResults;
  }

  /** Defines the number of characters to wait for typing before the search is triggered. */
  @Override
  public int getStartSearchChars() {
    return startSearchChars;
  }

  /** Defines the length of the search result snippets. */
  @Override
  public int getSnippetLength() {
    return snippetLength;
  }

  /**
   * Defines if the search should start on the current page.
   *
   * @return true if the search should start on the current page. Else false.
   */
  @Override
  public boolean isStartSearchOnCurrentPage() {
    return startSearchOnCurrentPage;
  }

  /** Determines if there is an upper limit for the number of search results, null if there is none. */
  @Nullable
  @Override
  public Integer getMaxSearchResults() {
    return maxSearchResults;
  }

  @Override
  public String toString() {
    return "SearchConfiguration{"
        + "startSearchChars=" + startSearchChars + ", "
        + "snippetLength=" + snippetLength + ", "
        + "startSearchOnCurrentPage=" + startSearchOnCurrentPage + ", "
        + "maxSearchResults=" + maxSearchResults
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the getters so any SearchConfiguration subclass with equal values counts as
    // equal.
    if (o instanceof SearchConfiguration) {
      SearchConfiguration that = (SearchConfiguration) o;
      return this.startSearchChars == that.getStartSearchChars()
          && this.snippetLength == that.getSnippetLength()
          && this.startSearchOnCurrentPage == that.isStartSearchOnCurrentPage()
          && (this.maxSearchResults == null
              ? that.getMaxSearchResults() == null
              : this.maxSearchResults.equals(that.getMaxSearchResults()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in after multiplying by 1000003, so swapping two equal-typed fields
    // such as startSearchChars and snippetLength gives a different hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= startSearchChars;
    h$ *= 1000003;
    h$ ^= snippetLength;
    h$ *= 1000003;
    // Booleans hash to 1231 or 1237, the same values Boolean.hashCode uses.
    h$ ^= startSearchOnCurrentPage ? 1231 : 1237;
    h$ *= 1000003;
    // A null limit contributes 0, keeping hashCode consistent with equals for configurations
    // without a limit.
    h$ ^= (maxSearchResults == null) ? 0 : maxSearchResults.hashCode();
    return h$;
  }

}
