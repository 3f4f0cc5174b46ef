// Stand-in for the Fortumo payment SDK's URL builder: base URL, endpoint, path and query parameters.
package mp.lib;

import android.net.Uri;

public class QueryBuilder {
    private final Uri.Builder builder;

    public QueryBuilder(String baseUrl) {
        builder = Uri.parse(baseUrl).buildUpon();
    }

    public QueryBuilder setEndpoint(String endpoint) {
        builder.appendEncodedPath(endpoint);
        return this;
    }

    public QueryBuilder appendPath(String path) {
        if (path != null) {
            builder.appendEncodedPath(path);
        }
        return this;
    }

    public QueryBuilder addParameter(String name, String value) {
        if (value != null) {
            builder.appendQueryParameter(name, value);
        }
        return this;
    }

    public Uri build() {
        return builder.build();
    }
}
