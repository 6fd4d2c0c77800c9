package com.pspdfkit.internal.document
