package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

/** Stand-in for the stickyheaders library's StickyHeaderHandler: gives a sticky-header layout the adapter's rows. */
public interface StickyHeaderHandler {
    List<?> getAdapterData();
}
