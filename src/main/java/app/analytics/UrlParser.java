/*
 * Extracts the funcName query parameter from a URL string, returning "" when it is absent or the
 * URL cannot be parsed.
 */
package app.analytics;

import java.net.URI;

import app.track.SdkGlobal;
import app.util.DataCheckUtils;

/**
 * url解析器
 *
 */
public final class UrlParser {
    /**
     * 读取链接查询参数中的 funcName，例如：...?funcName=xxx
     *
     * @param url : 链接地址
     *
     * @return : 返回获取的数据
     */
    public static String getFuncName(final String url) {
        String funcNames = "";

        try {
            final URI uri = new URI(url);
            final String query = uri.getQuery();

            // 查询参数
            if (DataCheckUtils.isNotNull(query)) {

                final String[] params = query.split("&");

                for (final String param : params) {
                    final String[] nameValue = param.split("=");

                    // Only pairs with exactly one "=" count, so "funcName=a=b" and "funcName=" are
                    // skipped; the first match wins, e.g. "x=1&funcName=open" gives "open".
                    if (nameValue.length == 2 && nameValue[0].equals("funcName")) {
                        funcNames = nameValue[1];
                        break;
                    }
                }
            }
        } catch (final Exception ex) {
            SdkGlobal.getInstance().getReporter().report(
                    ex);
        }

        return funcNames;
    }
}
