package internal.monetization.filter;

import android.content.Context;

public interface Filter {

    boolean shouldBlock(Context context, Request request);
}
