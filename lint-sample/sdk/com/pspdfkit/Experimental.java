// Stand-in of the SDK's API for the lint sample: the marker the experimental-API check looks for.
package com.pspdfkit;

public @interface Experimental {}
