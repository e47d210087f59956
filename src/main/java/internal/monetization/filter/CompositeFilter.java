package internal.monetization.filter;

import android.content.Context;

import internal.monetization.common.utils.CollectionUtils;

import java.util.List;

public class CompositeFilter implements Filter {

    private List<Filter> filters;

    public static CompositeFilter create() {
        return new CompositeFilter();
    }

    @Override
    public boolean shouldBlock(Context context, Request request) {
        if (!CollectionUtils.isEmpty(filters)) {
            for (Filter filter : filters) {
                if (filter.shouldBlock(context, request)) {
                    return true;
                }
            }
        }

        return false;
    }

    public CompositeFilter addFilter(Filter filter) {
        if (filter != null) {
            if (filters == null) {
                filters = CollectionUtils.newList();
            }

            filters.add(filter);
        }

        return this;
    }

}
