// Stand-in for the com.lorvevio SDK (not served): a query for one page of a list.
package com.lorvevio.core.query;

import com.lorvevio.core.request.PagedRequestBuilder;

import java.util.ArrayList;

public abstract class PagedQuery<T> extends JsonQuery<ArrayList<T>> {
    protected PagedRequestBuilder requestBuilder;
}
