// Stand-in for the com.lorvevio SDK (not served): paging options of a list query.
package com.lorvevio.core.request;

public class PagedRequestBuilder {
}
