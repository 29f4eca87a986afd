/*
 * Converts a list of strings to one string and back.
 */
package app.bridge;

import java.util.List;

public interface ListCodec {

  String encodeList(List<String> value);

  List<String> decodeList(String value);
}
