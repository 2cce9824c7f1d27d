/*
 * Models one link of an OPDS feed entry: it holds the raw title, href, media type and rel, turns a
 * relative href into an absolute address against the feed history's address, and classifies the
 * link into a linkType value. A caller builds a link with addLink or the constructor, then calls
 * scanType, which runs parseLink, normalizes rel and mediatype, and for download links calls
 * testWeight to look the media type up in the static registerType table. That table is filled once
 * by the static block and shared by all links. It ranks download formats through downloadWeight,
 * which the comparator sorts on, and maps file names back to media types.
 */
package com.obrovex.viscomp.dialogs.openfile.OPDSUtils;

import com.obrovex.text.CharClass;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;

public class OneLink implements Serializable {

	/**
	 * Known media types in insertion order; every lookup returns the first match, and
	 * getExtByMediatype appends each new non-null type it meets, so the list grows at runtime.
	 */
	private final static ArrayList<OPDSMime> registerType = new ArrayList<>();

	public OneEntry parentEntry;
	public String title = null;
	public String href = null;
	public String mediatype = null;
	public String rel = null;
	/**
	 * Rank used by comparator, lower first; the default is above every weight in the static table,
	 * so links that never reach testWeight sort after registered formats, yet below the fallback
	 * weight given to unknown types.
	 */
	public int downloadWeight = 268435455;
	public String ext = "unk";
	/**
	 * Set by scanType to one TYPE_ value; only TYPE_SUPPORTEDBOOK is OR'd on top of TYPE_BOOK, and
	 * the field is never reset, so a rel matching no case keeps the earlier value.
	 */
	public int linkType = 0;

	/**
	 * Media types are matched with contains, so an atom type followed by parameters still counts.
	 */
	static public final String MEDIATYPE_SIMPLESEARCH = "application/atom+xml";
	static public final String MEDIATYPE_OPENSEARCH = "application/opensearchdescription+xml";
	static public final String MEDIATYPE_CATALOG = "application/atom+xml";
	static public final String MEDIATYPE_TEXTHTML = "text/html";
	static public final String REL_SELF = "self";
	static public final String REL_START = "start";
	static public final String REL_RELATED = "related";
	static public final String REL_BUY = "http://opds-spec.org/acquisition/buy";
	static public final String REL_SEARCH = "search";
	static public final String REL_CATALOG_01 = "http://opds-spec.org/sort/new";
	static public final String REL_CATALOG_02 = "subsection";
	static public final String REL_NEXT = "next";
	static public final String REL_COVER_01 = "http://opds-spec.org/image";
	static public final String REL_COVER_02 = "http://opds-spec.org/cover";
	static public final String REL_COVER_03 = "x-stanza-cover-image";
	static public final String REL_COVER_04 = "http://opds-spec.org/thumbnail";
	static public final String REL_COVER_05 = "x-stanza-cover-image-thumbnail";
	static public final String REL_DOWNLOADS_01 = "http://opds-spec.org/acquisition/open-access";
	static public final String REL_DOWNLOADS_02 = "http://opds-spec.org/acquisition";
	static public final String REL_FACET = "http://www.feedbooks.com/opds/facet";
	static public final String REL_ALTERNATE = "alternate";

	static public final String unknownExt = "unk";

	static public final int TYPE_NONE = 0x00000000;
	static public final int TYPE_CATALOG = 0x00000001;
	static public final int TYPE_RELATED = 0x00000002;
	static public final int TYPE_SEARCHSIMPLE = 0x00000004;
	static public final int TYPE_SEARCHXML = 0x00000008;
	static public final int TYPE_BOOK = 0x00000040;
	static public final int TYPE_NEXT = 0x00000080;
	static public final int TYPE_SUPPORTEDBOOK = 0x00040000;
	static public final int TYPE_COVER1 = 0x00000200;
	static public final int TYPE_THUMB1 = 0x00000400;
	static public final int TYPE_BUY = 0x00000800;
	static public final int TYPE_ISBACKUP = 0x00080000;

	/**
	 * Orders by downloadWeight ascending, then ext alphabetically: fb2.zip (0x10) precedes epub
	 * (0x80), which precedes pdf (0x00800001); two weight-0x40 links with ext mobi and azw3 put
	 * azw3 first.
	 */
	static public Comparator<OneLink> comparator = new Comparator<OneLink>() {
		@Override
		public int compare(OneLink a, OneLink b) {
			if (a.downloadWeight > b.downloadWeight)
				return 1;
			if (a.downloadWeight < b.downloadWeight)
				return -1;
			return a.ext.compareTo(b.ext);
		}
	};

	public OneLink(OneEntry oneEntry) {
		super();
		parentEntry = oneEntry;
	}

	/**
	 * Only fills the fields; href stays as given until scanType resolves it.
	 */
	static public OneLink addLink(OneEntry parent, String title, String href, String mediatype, String rel) {
		OneLink link = new OneLink(parent);
		link.title = title;
		link.href = href;
		link.mediatype = mediatype;
		link.rel = rel;
		return link;
	}

	/**
	 * Once scanType has stored an absolute result, the scheme-separator check makes later calls
	 * return it unchanged. href must be non-null, and for a relative href the
	 * parentEntry.parentFeed.parentHistory chain must be set.
	 */
	public String parseLink() {
		if (href.contains("://")) {
			return href;
		}

		String root = parentEntry.parentFeed.parentHistory.address;

		if (root == null) {
			return href;
		}

		String hostname;

		try {
			URL url = new URL(root);
			String port = url.getPort() != 80 && url.getPort() > 0 ? ":" + Integer.toString(url.getPort()) : "";
			hostname = url.getHost() + port;

            if (href.startsWith("../")) {
                while (href.startsWith("../")) {
                    root = goUpDIR(root);
                    href = href.substring(3);
                }
                return root + href;
            } else if (href.startsWith("./")) {
                return url.getProtocol() + "://" + hostname + dirPath(url.getPath().isEmpty() ? "/" : url.getPath(), false) + href.substring(2);
            } else if(href.startsWith("//")) {
                // A protocol-relative href takes the root's scheme, e.g. https: followed by
                // //cdn/x.
                return url.getProtocol() + ":" + href;
			} else {
				if (href.startsWith("/")) {
					return url.getProtocol() + "://" + hostname + href;
				} else {
					if (href != null && href.length() > 0) {
						// A query-only href keeps the whole path, so /opds/cat.xml with ?page=2
						// gives /opds/cat.xml?page=2; otherwise b.xml replaces the last segment,
						// giving /opds/b.xml.
						return
								url.getProtocol() + "://" + hostname +
										dirPath(url.getPath(), href != null && href.charAt(0) == '?') + href;
					} else {
						if (href != null && href.length() > 0) {
							return
									url.getProtocol() + "://" + hostname +
											dirPath(url.getPath(), href != null && href.charAt(0) == '?') + href;
						} else {
							// An empty href resolves to the directory of the root path.
							return
									url.getProtocol() + "://" + hostname + dirPath(url.getPath(), false);
						}
					}
				}
			}
		} catch (MalformedURLException e) {
			// Only new URL can throw, and it runs before href is altered, so the raw href is
			// returned.
			e.printStackTrace();
		}
		return href;
	}

	/**
	 * With prmFull the path comes back as is; otherwise everything after the last slash is
	 * dropped, so /a/b.xml becomes /a/, and a path without any slash is returned whole.
	 */
	public static String dirPath(String dir, boolean prmFull) {
		if (prmFull) {
			return dir;
		} else {
			int last = dir.lastIndexOf("/");

			return last < 0 ? dir : dir.substring(0, last + 1);
		}
	}

	// Cuts the path after the second-to-last '/', keeping that slash; returns the input unchanged if none is found
	private String goUpDIR(String root) {
		int last = root.length() - 1;

		int c = 0;

		while (last > 0) {
			if (root.charAt(last) == '/') {
				if (++c == 2) {
					return root.substring(0, last + 1);
				}
			}
			last--;
		}

		return root;
	}


	/**
	 * Resolves href first, so the stored href and the {searchTerms} test see the absolute form.
	 * rel and mediatype are then normalized and compared exactly; start, self, facet and alternate
	 * rels leave linkType untouched. Returns the resulting linkType.
	 */
	public int scanType() {
		href = parseLink();

		if (rel != null) {
			rel = CharClass.normalize(rel);
		}

		if (mediatype != null) {
			mediatype = CharClass.normalize(mediatype);
		}

		if (rel != null) {
			if (rel.contentEquals(REL_START)) {

            } else if (rel.contentEquals(REL_SELF)) {

            } else {
                if (rel.contentEquals(REL_NEXT)) {
                    // A next link counts only when it points at an atom feed.
                    if (mediatype != null && mediatype.contains(MEDIATYPE_CATALOG)) {
                        linkType = TYPE_NEXT;
                    }

                } else {
                    if (rel.contentEquals(REL_SEARCH)) {
                        // An href holding the {searchTerms} placeholder is taken before any
                        // mediatype check.
                        if (href.contains("{searchTerms}")) {
                            linkType = TYPE_SEARCHSIMPLE;
                        } else {
                            if (mediatype != null && mediatype.contains(MEDIATYPE_OPENSEARCH)) {
                                linkType = TYPE_SEARCHXML;
                            }
                        }
                    } else {
                        if (rel.contentEquals(REL_RELATED)) {
                            // Related links need a title as well as an atom mediatype.
                            if (title != null && mediatype != null && mediatype.contains(MEDIATYPE_CATALOG)) {
                                linkType = TYPE_RELATED;
                            }
                        } else {
                            if (rel.contentEquals(REL_FACET)) {

                            } else {
                                if (rel.contentEquals(REL_BUY)) {
                                    linkType = TYPE_BUY;
                                } else {
                                    if (rel.contentEquals(REL_COVER_01) || rel.contentEquals(REL_COVER_02) || rel.contentEquals(REL_COVER_03)) {
                                        linkType = TYPE_COVER1;
                                    } else {
                                        if (rel.contentEquals(REL_COVER_04) || rel.contentEquals(REL_COVER_05)) {
                                            linkType = TYPE_THUMB1;
                                        } else {
                                            if (rel.contentEquals(REL_ALTERNATE)) {

                                            } else {
                                                if (rel.contentEquals(REL_DOWNLOADS_01)) {
                                                    linkType = TYPE_BOOK;
                                                    testWeight();
                                                } else {
                                                    if (rel.contentEquals(REL_DOWNLOADS_02)) {
                                                        // Generic acquisition links to an HTML page are not
                                                        // taken as books, while open-access links above get
                                                        // no mediatype check.
                                                        if (mediatype != null && !mediatype.contains(MEDIATYPE_TEXTHTML)) {
                                                            linkType = TYPE_BOOK;
                                                            testWeight();
                                                        }
                                                    } else {
                                                        // Any other rel with an atom mediatype is taken as a
                                                        // catalog.
                                                        if (mediatype != null && mediatype.contains(MEDIATYPE_CATALOG)) {
                                                            linkType = TYPE_CATALOG;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

		} else {
			// Without a rel, an atom type means catalog and only registered media types count as
			// books; any other type leaves linkType unchanged.
			if (mediatype != null) {
                if (mediatype.contains(MEDIATYPE_CATALOG)) {
                    linkType = TYPE_CATALOG;
                } else {
                    if (isMimeForBook(mediatype)) {
                        linkType = TYPE_BOOK;
                        testWeight();
                    }
                }
			}
		}

		return linkType;
	}

	static {
		// Registration order decides lookups, since the first entry matching by name or by
		// extension wins. Only the djvu and pdf entries carry an odd weight, so they alone end up
		// without TYPE_SUPPORTEDBOOK, and among the rest smaller weights sort first.
		registerType.add(OPDSMime.add("application/fb2+zip", 0x00000010, "fb2.zip"));
		registerType.add(OPDSMime.add("application/fb2.zip", 0x00000010, "fb2.zip"));
		registerType.add(OPDSMime.add("application/x-fictionbook+zip", 0x00000010, "fb2.zip"));
		registerType.add(OPDSMime.add("application/x-fictionbook+xml", 0x00000020, "fb2"));
		registerType.add(OPDSMime.add("application/x-fictionbook", 0x00000020, "fb2"));
		registerType.add(OPDSMime.add("application/fb2", 0x00000020, "fb2"));
		registerType.add(OPDSMime.add("text/fb2+xml", 0x00000020, "fb2"));
		registerType.add(OPDSMime.add("application/x-fb2+xml", 0x00000020, "fb2"));
		registerType.add(OPDSMime.add("application/x-fb2", 0x00000020, "fb2"));
		registerType.add(OPDSMime.add("application/fb3", 0x00000030, "fb3"));

		registerType.add(OPDSMime.add("application/x-mobipocket-ebook", 0x00000040, "mobi"));
		registerType.add(OPDSMime.add("application/x-pdb-textread-ebook", 0x00000040, "mobi"));
		registerType.add(OPDSMime.add("application/x-pdb-plucker-ebook", 0x00000040, "mobi"));
		registerType.add(OPDSMime.add("application/x-pdb-peanutpress-ebook", 0x00000040, "mobi"));
		registerType.add(OPDSMime.add("application/x-pdb-ztxt-ebook", 0x00000040, "mobi"));
		registerType.add(OPDSMime.add("application/vnd.palm", 0x00000040, "mobi"));
		registerType.add(OPDSMime.add("application/azw3", 0x00000040, "azw3"));
		registerType.add(OPDSMime.add("application/x-pilot-prc", 0x00000040, "azw"));
		registerType.add(OPDSMime.add("application/mobi", 0x00000040, "mobi"));
		registerType.add(OPDSMime.add("application/prc", 0x00000040, "prc"));

		registerType.add(OPDSMime.add("application/epub+zip", 0x00000080, "epub"));
		registerType.add(OPDSMime.add("application/epub", 0x00000080, "epub"));

		registerType.add(OPDSMime.add("application/html+zip", 0x00000100, "html.zip"));
		registerType.add(OPDSMime.add("application/html.zip", 0x00000100, "html.zip"));

		registerType.add(OPDSMime.add("application/txt+zip", 0x00000200, "txt.zip"));
		registerType.add(OPDSMime.add("application/txt.zip", 0x00000200, "txt.zip"));

		registerType.add(OPDSMime.add("application/rtf+zip", 0x00000400, "rtf.zip"));
		registerType.add(OPDSMime.add("application/rtf.zip", 0x00000400, "rtf.zip"));
		registerType.add(OPDSMime.add("application/rtf", 0x00000800, "rtf"));
		registerType.add(OPDSMime.add("application/x-rtf", 0x00000800, "rtf"));
		registerType.add(OPDSMime.add("text/rtf", 0x00000800, "rtf"));
		registerType.add(OPDSMime.add("text/richtext", 0x00000800, "rtf"));


		registerType.add(OPDSMime.add("application/txt", 0x00001000, "txt"));
		registerType.add(OPDSMime.add("application/text", 0x00001000, "txt"));
		registerType.add(OPDSMime.add("text/plain", 0x00001000, "txt"));

		registerType.add(OPDSMime.add("application/html", 0x00002000, "html"));

		registerType.add(OPDSMime.add("application/msword", 0x00004000, "doc"));
		registerType.add(OPDSMime.add("application/doc", 0x00004000, "doc"));
		registerType.add(OPDSMime.add("application/vnd.msword", 0x00004000, "doc"));
		registerType.add(OPDSMime.add("application/vnd.ms-word", 0x00004000, "doc"));
		registerType.add(OPDSMime.add("application/winword", 0x00004000, "doc"));
		registerType.add(OPDSMime.add("application/word", 0x00004000, "doc"));
		registerType.add(OPDSMime.add("application/x-msw6", 0x00004000, "doc"));
		registerType.add(OPDSMime.add("application/x-msword", 0x00004000, "doc"));

		registerType.add(OPDSMime.add("application/doc+zip", 0x00008000, "doc.zip"));
		registerType.add(OPDSMime.add("application/doc.zip", 0x00008000, "doc.zip"));
		registerType.add(OPDSMime.add("application/doc+rar", 0x00008000, "doc.rar"));
		registerType.add(OPDSMime.add("application/doc.rar", 0x00008000, "doc.rar"));

		registerType.add(OPDSMime.add("application/odt", 0x00010000, "odt"));
		registerType.add(OPDSMime.add("application/vnd.oasis.opendocument.text", 0x00010000, "odt"));

		registerType.add(OPDSMime.add("application/docx", 0x00020000, "docx"));
		registerType.add(OPDSMime.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document", 0x00020000, "docx"));

		registerType.add(OPDSMime.add("application/chm", 0x00040000, "chm"));
		registerType.add(OPDSMime.add("application/x-chm", 0x00040000, "chm"));
		registerType.add(OPDSMime.add("application/vnd.ms-htmlhelp", 0x00040000, "chm"));
		registerType.add(OPDSMime.add("application/x-cdisplay", 0x00040000, "cbz"));
		registerType.add(OPDSMime.add("application/x-cbz", 0x00040000, "cbz"));
		registerType.add(OPDSMime.add("application/x-cbr", 0x00040000, "cbr"));

		registerType.add(OPDSMime.add("application/djvu", 0x00800001, "djvu"));
		registerType.add(OPDSMime.add("application/djvu+zip", 0x00800001, "djvu.zip"));

		registerType.add(OPDSMime.add("application/pdf", 0x00800001, "pdf"));
		registerType.add(OPDSMime.add("application/pdf+pdf", 0x00800001, "pdf.zip"));
		registerType.add(OPDSMime.add("application/pdf+zip", 0x00800001, "pdf.zip"));
		registerType.add(OPDSMime.add("application/zip", 0x01000000, "zip"));
	}

	/**
	 * Case-insensitive linear search. On a miss it builds an entry with weight 0x10000001 and
	 * unknownExt and registers it when mediatype is non-null, so isMimeForBook later accepts that
	 * type; a null mediatype matches nothing and its entry is not stored.
	 */
	static public OPDSMime getExtByMediatype(String mediatype) {
		for (OPDSMime val : registerType) {
			if (val.name.equalsIgnoreCase(mediatype)) {
				return val;
			}
		}

		OPDSMime o = OPDSMime.add(mediatype, 0x10000001, unknownExt);
		if (mediatype != null) {
			registerType.add(o);
		}

		return o;
	}

	static public String getMimeByFileName(String name) {
		for (OPDSMime val : registerType) {
			if (name.endsWith("." + val.ext)) {
				return val.name;
			}
		}

		return "*/*";
	}

	private void testWeight() {
		// Takes weight and ext from the table, so a miss also registers the media type as a side
		// effect.
		OPDSMime mime = getExtByMediatype(mediatype);

		// an even weight marks a format the reader supports
		if (((downloadWeight = mime.weight) &1) == 0) {
			linkType |= OneLink.TYPE_SUPPORTEDBOOK;
		}
		ext = mime.ext;
	}

	/**
	 * Exact case-insensitive membership test, which also covers types that getExtByMediatype has
	 * appended.
	 */
	public static boolean isMimeForBook(String mime) {
		for (OPDSMime val : registerType)
			if (val.name.equalsIgnoreCase(mime)) {
				return true;
			}
		return false;
	}

}
