// Stand-in for IXSIL iaik.ixsil.util.URI (the commercial library can't be had): a URI reference kept as
// text, built from a string or from its five parts. It is not checked, since the project passes whole
// documents as the path of "data" URIs.
package iaik.ixsil.util;

public class URI {

	private final String uri;

	public URI(String uri) {
		if (uri == null)
			throw new NullPointerException("uri");
		this.uri = uri;
	}

	public URI(String scheme, String authority, String path, String query, String fragment) {
		StringBuffer sb = new StringBuffer();
		if (scheme != null)
			sb.append(scheme).append(':');
		if (authority != null)
			sb.append("//").append(authority);
		if (path != null)
			sb.append(path);
		if (query != null)
			sb.append('?').append(query);
		if (fragment != null)
			sb.append('#').append(fragment);
		uri = sb.toString();
	}

	public String toString() {
		return uri;
	}
}
