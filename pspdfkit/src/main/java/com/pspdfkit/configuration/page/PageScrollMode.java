package com.pspdfkit.configuration.page;

/** Whether pages snap one at a time or scroll continuously. */
public enum PageScrollMode {
    PER_PAGE, CONTINUOUS
}
