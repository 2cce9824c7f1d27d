/*
 * Holds int codes for markup element and attribute names, style properties and RTF control words,
 * which lets a name be matched with one int comparison instead of a string comparison. For every
 * short name worked through in these comments, the value equals Java's String.hashCode of the
 * lowercase name in the trailing comment. That hash is computed as h = 31*h + c over the
 * characters, starting from 0 and wrapping on int overflow. The class has no state or methods. Its
 * fields are compile-time constants, so Java copies their values into any class that reads them,
 * and those classes must be recompiled if a value changes.
 */
package com.obrovex.engbook.level2;

/**
 * Nothing here computes or checks a code at run time. A new entry's value has to be worked out
 * from its name with the same hash and compared against the existing values, because two fields
 * that share a value cannot be told apart by that value.
 */
public class AlFormatTag {
    public static final int TAG_NOVALUE = 1;

    /**
     * Hyphenated property names are hashed with the hyphen (char 45) included, like any other
     * character. Longer names overflow int during hashing, which is why values such as the one for
     * margin-right below are negative. The sign carries no meaning of its own.
     */
    public static final int TAG_MARGIN_BOTTOM = 2086035242; // margin-bottom
    public static final int TAG_TEXT_ALIGN = 746232421; // text-align
    public static final int TAG_MARGIN_TOP = 1970025654; // margin-top
    public static final int TAG_MARGIN_LEFT = 941004998; // margin-left
    /**
     * The value is negative only because 31*h + c wrapped past Integer.MAX_VALUE partway through
     * the twelve characters of margin-right.
     */
    public static final int TAG_MARGIN_RIGHT = -887955139; // margin-right
    public static final int TAG_TEXT_AUTHOR = 1667009067; // text-author
    public static final int TAG_TEXT_INDENT = 1889098060; // text-indent
    public static final int TAG_FONT_SIZE = -1586082113; // font-size
    public static final int TAG_FONT_STYLE = -1923578189; // font-style
    public static final int TAG_FONT_WEIGHT = 598800822; // font-weight
    public static final int TAG_FIRST_LETTER = -1567009309; // first-letter
    public static final int TAG_HEIGHT = -1221029593;

    /**
     * Worked example of the hash for abbr with a=97, b=98, r=114: 97*29791 + 98*961 + 98*31 + 114
     * = 2889727 + 94178 + 3038 + 114 = 2987057, which is the value stored.
     */
    public static final int TAG_ABBR = 2987057; // abbr
    public static final int TAG_ACRONYM = -1163472445; // acronym
    public static final int TAG_ANCHOR = -1413299531;
    public static final int TAG_ALIGN = 92903173; // align
    /**
     * For alt: 97*961 + 108*31 + 116 = 93217 + 3348 + 116 = 96681.
     */
    public static final int TAG_ALT = 96681; // alt
    public static final int TAG_AFTER = 92734940; // after
    /**
     * A one-character name hashes to its own char code. For a that is 97, written here as 0x61.
     * The same holds for b, f, h, i, p, q, r, u, v and w below.
     */
    public static final int TAG_A = 0x00000061; // a
    public static final int TAG_AUTHOR = -1406328437; // author
    public static final int TAG_ASIDE = 93111608; // aside
    public static final int TAG_AUDIO = 93166550; // audio
    public static final int TAG_ALRFLETTER = 818244741;
    public static final int TAG_ALRNOTES = 1983759738;
    public static final int TAG_ANNOTATION = -1555043537;
    public static final int TAG_B = 0x00000062; // b
    public static final int TAG_BASEDON = -332611374; // basedon
    public static final int TAG_BKMKSTART = 1886963995; // bkmkstart
    public static final int TAG_BINDATA = -108228303; // bindata
    /**
     * For big: 98*961 + 105*31 + 103 = 94178 + 3255 + 103 = 97536.
     */
    public static final int TAG_BIG = 97536; // big
    public static final int TAG_BLIP = 3026673; // blip
    public static final int TAG_BLOCKQUOTE = 1303202319; // blockquote
    public static final int TAG_BINARYDATA = -879946965; // binarydata
    /**
     * For body: 98*29791 + 111*961 + 100*31 + 121 = 2919518 + 106671 + 3100 + 121 = 3029410.
     */
    public static final int TAG_BODY = 3029410; // body
    /**
     * A two-character name hashes to 31*first + second. For br that is 98*31 + 114 = 3152, which
     * is 0xC50.
     */
    public static final int TAG_BR = 0x00000C50; // br
    public static final int TAG_BIN = 97543; // bin
    /**
     * The bookmark names below (bookmarkend, bookmark, bookmarkstart and bookmark-start) are
     * separate strings, so each has its own code. A name is matched only in the exact spelling it
     * was hashed from.
     */
    public static final int TAG_BOOKMARKEND = -768323611; // bookmarkend
    public static final int TAG_BINARY = -1388966911; // binary
    public static final int TAG_BOOKMARK = 2005378358; // bookmark
    public static final int TAG_BOOKMARKSTART = 388493548; // bookmarkstart
    /**
     * The hyphen makes bookmark-start hash differently from bookmarkstart on the line above, so
     * the two spellings never share a code.
     */
    public static final int TAG_BOOKMARK_START = 1448951051; // bookmark-start
    public static final int TAG_BOOK_TITLE = 1208278644; // book-title
    public static final int TAG_BEFORE = -1392885889; // before
    public static final int TAG_CATEGORY = 50511102; // category
    public static final int TAG_CELL = 3049826;
    public static final int TAG_CHAR = 3052374; // char
    public static final int TAG_CHARSET = 739074380; // charset
    public static final int TAG_CITE = 3053911; // cite
    public static final int TAG_CLASS = 94742904; // class
    public static final int TAG_CENTER = -1364013995; // center
    public static final int TAG_CLASSIFICATION = 382350310; // classification
    public static final int TAG_CODE = 3059181; // code
    public static final int TAG_COLORTBL = -628805253; // colortbl
    public static final int TAG_COLSPAN = 949663946; // colspan
    public static final int TAG_COMPRESSION = 1431984486; // compression
    /**
     * contenttype and content-type, like contextualspacing and contextual-spacing below, are
     * hashed separately, so each spelling needs its own constant.
     */
    public static final int TAG_CONTENTTYPE = -388178125; // contenttype
    public static final int TAG_CONTENT = 951530617; // content
    public static final int TAG_CONTENT_TYPE = 785670158; // content-type
    public static final int TAG_CONTEXTUALSPACING = 1339931602; // contextualspacing
    public static final int TAG_CONTEXTUAL_SPACING = -59514425; // contextual-spacing
    public static final int TAG_CONTRIBUTOR = -1895276325; // contributor
    public static final int TAG_COVERPAGE = 1980564166; //coverpage
    public static final int TAG_CREATOR = 1028554796; // "creator"
    public static final int TAG_CSTYLE = -1350900946;
    public static final int TAG_CUSTOM_INFO = -1824032374; // custom-info
    public static final int TAG_DATE = 3076014; // date
    /**
     * For div: 100*961 + 105*31 + 118 = 96100 + 3255 + 118 = 99473.
     */
    public static final int TAG_DIV = 99473; // div
    /**
     * For dd: 100*31 + 100 = 3200, which is 0xC80. For dt below: 3100 + 116 = 3216, which is
     * 0xC90. For em: 101*31 + 109 = 3240, which is 0xCA8.
     */
    public static final int TAG_DD = 0x00000C80; // dd
    public static final int TAG_DEFAULT_STYLE = -114978011; // default-style
    public static final int TAG_DEFLANG = 1545112435;
    public static final int TAG_DEL = 99339; // del
    public static final int TAG_DESC = 3079825; // desc
    public static final int TAG_DESCRIPTION = -1724546052; // description
    public static final int TAG_DFM = 99371; // dfm
    public static final int TAG_DOCUMENT_INFO = 1539059232; // document-info
    public static final int TAG_DT = 0x00000C90; // dt
    public static final int TAG_EM = 0x00000CA8; // em
    public static final int TAG_ENCODING = 1711222099; // encoding
    public static final int TAG_ENDNOTE = -1606462643; // endnote
    public static final int TAG_ENDASH = -1298759749; // endash
    public static final int TAG_ENDNOTEREFERENCE = 1228952222; // endnotereference
    public static final int TAG_EMBED = 96620249; //embed
    public static final int TAG_EMPHASIS = 1189352828; // emphasis
    public static final int TAG_EMDASH = -1299683270; // emdash
    public static final int TAG_EMPTY_LINE = -1105554316;
    public static final int TAG_EVENT = 96891546;
    public static final int TAG_FCHARSET = -1882897882; //fcharset
    public static final int TAG_EXTFILE = -1305639139; //extfile
    public static final int TAG_EPIGRAPH = -643941648; //epigraph
    public static final int TAG_F = 0x00000066; //f
    public static final int TAG_FALLBACK = 761243362; //fallback
    public static final int TAG_FB3_BODY = -41282888; //fb3-body
    public static final int TAG_FB3_CLASSIFICATION = 93464956; //fb3-classification
    public static final int TAG_FIRSTLINE = 133737124; //firstline
    public static final int TAG_FILEPOS = -854983848; //filepos
    public static final int TAG_FILE_AS = -855048669;
    public static final int TAG_FIRST_NAME = -207161464;
    public static final int TAG_FB3_DESCRIPTION = -1143118298; //fb3-description
    public static final int TAG_FB3_RELATIONS = -1808160095; //fb3-relations
    public static final int TAG_FONT = 3148879; //font
    public static final int TAG_FONTTBL = -680911601; //fonttbl
    public static final int TAG_FLDINST = -776367196; //fldinst
    public static final int TAG_FOOTER = -1268861541;
    public static final int TAG_FOOTNOTE = 395040096; //footnote
    public static final int TAG_FOOTNOTEREFERENCE = -1269205525; //footnotereference
    public static final int TAG_FRAME = 97692013; //frame
    public static final int TAG_FULL_PATH = -1723292509; //full-path
    public static final int TAG_GENRE = 98240899; //genre
    public static final int TAG_GRIDSPAN = 318992272; //gridspan
    public static final int TAG_GUIDE = 98712316; //guide
    public static final int TAG_HEAD = 3198432; //head
    public static final int TAG_HEADER = -1221270899; // header
    public static final int TAG_HREF = 3211051; // href
    public static final int TAG_HTML = 3213227; // html
    public static final int TAG_HISTORY = 926934164; // history
    public static final int TAG_HYPERLINK = 751294566; // hyperlink
    /**
     * String.hashCode is case sensitive. H hashes to 72, not to this 104, so any name must already
     * be in lowercase for its hash to match a constant here.
     */
    public static final int TAG_H = 0x00000068; // h
    /**
     * h1 through h9 differ only in their last character, and the digit chars 49 to 57 are
     * consecutive. Their codes therefore run without gaps from 104*31 + 49 = 3273 (0xCC9) to
     * 104*31 + 57 = 3281 (0xCD1).
     */
    public static final int TAG_H1 = 0x00000CC9; // h1
    public static final int TAG_H2 = 0x00000CCA; // h2
    public static final int TAG_H3 = 0x00000CCB; // h3
    public static final int TAG_H4 = 0x00000CCC; // h4
    public static final int TAG_H5 = 0x00000CCD; // h5
    public static final int TAG_H6 = 0x00000CCE; // h6
    public static final int TAG_H7 = 0x00000CCF; // h7
    public static final int TAG_H8 = 0x00000CD0; // h8
    public static final int TAG_H9 = 0x00000CD1; // h9
    /**
     * For hr: 104*31 + 114 = 3338, which is 0xD0A.
     */
    public static final int TAG_HR = 0x00000D0A; // hr
    /**
     * Written in decimal rather than hex but built the same way: 105*31 + 100 = 3355.
     */
    public static final int TAG_ID = 3355; // id
    public static final int TAG_I = 0x00000069; // i
    public static final int TAG_IDENTIFIER = -1618432855; // identifier
    public static final int TAG_INDEX_BODY = 700442045; //index-body
    /**
     * ind and ins below share the prefix in, so their codes differ by exactly the gap between d
     * (100) and s (115): 104415 and 104430.
     */
    public static final int TAG_IND = 104415; // ind
    public static final int TAG_INFO = 3237038; // info
    public static final int TAG_INS = 104430; // ins
    public static final int TAG_IDREF = 100061592; // idref
    public static final int TAG_IFRAME = -1191214428; // iframe
    public static final int TAG_IMAGE = 100313435; // image
    public static final int TAG_IMAGEDATA = -877694075; // imagedata
    /**
     * For img: 105*961 + 109*31 + 103 = 100905 + 3379 + 103 = 104387.
     */
    public static final int TAG_IMG = 104387; // img
    public static final int TAG_ITEM = 3242771; // item
    public static final int TAG_ITEMREF = 2116223136; // itemref
    public static final int TAG_ILVL = 3235609; // ilvl
    /**
     * For jc: 106*31 + 99 = 3385.
     */
    public static final int TAG_JC = 3385; // jc
    public static final int TAG_LANG = 3314158; // lang
    public static final int TAG_LANGUAGE = -1613589672; // language
    public static final int TAG_LAST_NAME = 1966946146;
    public static final int TAG_LDBLQUOTE = 531737594; // ldblquote
    public static final int TAG_LEFT = 3317767; // left
    /**
     * For li: 108*31 + 105 = 3453.
     */
    public static final int TAG_LI = 3453; // li
    public static final int TAG_LINE_BREAK = -1291299354; // line-break
    public static final int TAG_LISTTABLE = -1205256720; // listtable
    /**
     * line and link below differ only in their last character, e (101) against k (107), so their
     * codes differ by 6: 3321844 and 3321850.
     */
    public static final int TAG_LINE = 3321844; // line
    public static final int TAG_LINK = 3321850; // link
    public static final int TAG_LIST = 3322014; // list
    public static final int TAG_LIST_ITEM = -1270571294; // list-item
    public static final int TAG_LASTRENDEREDPAGEBREAK = 841621221; // lastrenderedpagebreak
    public static final int TAG_LQUOTE = -1095065200; // lquote
    public static final int TAG_MAIN = 3343801; // main
    /**
     * For mac: 109*961 + 97*31 + 99 = 104749 + 3007 + 99 = 107855.
     */
    public static final int TAG_MAC = 107855; // mac
    public static final int TAG_METADATA = -450004177; // metadata
    public static final int TAG_META = 3347973; // meta
    public static final int TAG_MIDDLE_NAME = 374896579; // middle-name
    public static final int TAG_MEDIA_TYPE = 1893699459; // media-type
    public static final int TAG_NAME = 3373707; // name
    /**
     * For nav: 110*961 + 97*31 + 118 = 108835. For ncx below: 110*961 + 99*31 + 120 = 108899.
     */
    public static final int TAG_NAV = 108835; // nav
    public static final int TAG_NCX = 108899; // ncx
    public static final int TAG_NAVMAP = -1052555943; // navmap
    public static final int TAG_NAVLABEL = 2105086897; // navlabel
    public static final int TAG_NAVPOINT = 2109205069; // navpoint
    public static final int TAG_NICKNAME = 70690926; // nickname
    public static final int TAG_NOBREAKHYPHEN = 1249277584; // nobreakhyphen
    public static final int TAG_NOTES = 105008833; //notes
    public static final int TAG_NUMFILES = -1882631503; // numfiles
    public static final int TAG_NUMBER = -1034364087; // number
    public static final int TAG_NOTE = 3387378; // note
    public static final int TAG_NOSUPERSUB = -578906714; // nosupersub
    public static final int TAG_NONSHPPICT = 1597991928; // nonshppict
    public static final int TAG_NUMBER_ROWS_SPANNED = -851764717; // number-rows-spanned
    public static final int TAG_NUMBER_COLUMNS_SPANNED = -1624609393; // number-columns-spanned
    public static final int TAG_OBJECT = -1023368385; // object
    /**
     * For ol: 111*31 + 108 = 3549.
     */
    public static final int TAG_OL = 3549; // ol
    public static final int TAG_OUTLINELVL = -877486944; // outlinelvl
    public static final int TAG_OUTLINE_LEVEL = 439418425; // outline-level
    public static final int TAG_OVERRIDE = 529996748; // override
    public static final int TAG_OPTION = -1010136971; // option
    public static final int TAG_P = 0x00000070; // p
    /**
     * For par: 112*961 + 97*31 + 114 = 107632 + 3007 + 114 = 110753.
     */
    public static final int TAG_PAR = 110753; // par
    public static final int TAG_PAGEBREAKBEFORE = 1369267023; // pagebreakbefore
    public static final int TAG_PAGEBREAK = 886585296; // pagebreak
    public static final int TAG_PAGE = 3433103;
    public static final int TAG_PARAM = 106436749;
    /**
     * Appending a character c to a name turns its code h into 31*h + c. So pard is 110753*31 + 100
     * = 3433443, derived from par above.
     */
    public static final int TAG_PARD = 3433443; // pard
    /**
     * For pc: 112*31 + 99 = 3571, which is 0xDF3. pca below then follows as 3571*31 + 97 = 110798.
     */
    public static final int TAG_PC = 0x00000DF3; // pc
    public static final int TAG_PART = 3433459; // part
    public static final int TAG_PCA = 110798; // pca
    public static final int TAG_PNTEXT = -983358421; // pntext
    /**
     * For ppr: 112*961 + 112*31 + 114 = 111218. pre on the next line differs in its middle
     * character: 112*961 + 114*31 + 101 = 111267.
     */
    public static final int TAG_PPR = 111218; // ppr
    public static final int TAG_PRE = 111267; // pre
    public static final int TAG_POEM = 3446503; // poem
    public static final int TAG_PERIODICAL = 384952326; // periodical
    public static final int TAG_PLAINTEXT = 1973234167; // plaintext
    public static final int TAG_PLAIN = 106748362; // plain
    public static final int TAG_PICT = 3440682; // pict
    public static final int TAG_PGSZ = 3439262; // pgsz
    public static final int TAG_PREAMBLE = -1293062932; // preamble
    public static final int TAG_PARTNAME = 1188998398; // partname
    public static final int TAG_PARENT_STYLE_NAME = 224500266; // parent-style-name
    public static final int TAG_PARAGRAPH_PROPERTIES = 647929586; // paragraph-properties
    public static final int TAG_PROPERTY = -993141291; // property
    public static final int TAG_PROPERTIES = -926053069; // properties
    public static final int TAG_PROGRAM_USED = 1227120998; // program-used
    public static final int TAG_PUBLISH_INFO = -1910130004; // publish-info
    public static final int TAG_PUBLISHER = 1447404028; // publisher
    public static final int TAG_PSTYLE = -978721983; // pstyle
    public static final int TAG_Q = 0x00000071; // q
    /**
     * The codes for qc, qj, ql and qr are 113*31 plus the last character: 3503 + 99 = 0xE12, 3503
     * + 106 = 0xE19, 3503 + 108 = 0xE1B and 3503 + 114 = 0xE21.
     */
    public static final int TAG_QC = 0x00000E12; // qc
    public static final int TAG_QJ = 0x00000E19; // qj
    public static final int TAG_QL = 0x00000E1B; // ql
    public static final int TAG_QR = 0x00000E21; // qr
    /**
     * These three one-character tokens take their char codes as their codes: * is 42, { is 123 and
     * } is 125. They cannot clash with the letter constants, which start at a (97) and are never
     * 123 or 125.
     */
    public static final int TAG_RTFSTAR = 0x0000002A; // *
    public static final int TAG_RTFINCLEVEL = 0x0000007B; // {
    public static final int TAG_RTFDECLEVEL = 0x0000007D; // }
    public static final int TAG_RUBYBASE = 496050091; // rubybase
    public static final int TAG_R = 0x00000072; // r
    public static final int TAG_RDBLQUOTE = -1723054592; // rdblquote
    public static final int TAG_RECINDEX = -804894142; // recindex
    public static final int TAG_RELATIONS = -7649801; // relations
    public static final int TAG_RELATIONSHIP = -261851592; // relationship
    public static final int TAG_REFERENCE = -925155509; // reference
    /**
     * For rpr: 114*961 + 112*31 + 114 = 109554 + 3472 + 114 = 113140.
     */
    public static final int TAG_RPR = 113140; // rpr
    /**
     * For rp: 114*31 + 112 = 3646, which is 0xE3E.
     */
    public static final int TAG_RP = 0x00000E3E; // rp
    public static final int TAG_RQUOTE = -923290294; // rquote
    public static final int TAG_RSTYLE = -921463681; // rstyle
    public static final int TAG_REALFILE = -859615206; // realfile
    public static final int TAG_RIGHT = 108511772; // right
    public static final int TAG_REFINES = 1085184934; // refines
    public static final int TAG_RUBY = 3511770; // ruby
    /**
     * For rel: 114*961 + 101*31 + 108 = 112793.
     */
    public static final int TAG_REL = 112793; // rel
    public static final int TAG_ROOTFILE = -166316706; // rootfile
    public static final int TAG_ROLE = 3506294; // role
    public static final int TAG_ROWSPAN = 1387476004; // rowspan
    public static final int TAG_S = 115;
    public static final int TAG_SEQUENCE = 1349547969; // sequence
    public static final int TAG_SECTION = 1970241253; // section
    /**
     * sup and sub below share su, so their codes differ by p (112) minus b (98), which is 14:
     * 114254 and 114240.
     */
    public static final int TAG_SUP = 114254; // sup
    public static final int TAG_SUB = 114240; // sub
    public static final int TAG_SUPER = 109801339; // super
    public static final int TAG_SUBJECT = -1867885268; // subject
    public static final int TAG_STRONG = -891980137; // strong
    public static final int TAG_STRIKETHROUGH = -972521773; // strikethrough
    public static final int TAG_STRIKE = -891985998; // strike
    public static final int TAG_STANZA = -892487179; // stanza
    public static final int TAG_STYLESHEET = 158213710; // stylesheet
    public static final int TAG_STYLE_NAME = 93742375; // style-name
    public static final int TAG_STYLES = -891774750; // styles
    public static final int TAG_STYLEID = -1875213684; // styleid
    public static final int TAG_STYLE = 109780401; // style
    public static final int TAG_SPACING = -2012158909; // spacing
    public static final int TAG_SPACE = 109637894; // space
    public static final int TAG_SPAN = 3536714; // span
    /**
     * For sp: 115*31 + 112 = 3677. For sz below: 3565 + 122 = 3687.
     */
    public static final int TAG_SP = 3677; // sp
    public static final int TAG_SPINE = 109645923;
    public static final int TAG_SIZE = 3530753;
    public static final int TAG_SUBTITLE = -2060497896; // subtitle
    public static final int TAG_SUBSCRIPTION = 341203229; // subscription
    public static final int TAG_SOURCE = -896505829; // source
    public static final int TAG_SZ = 3687; // sz
    public static final int TAG_SHPPICT = 2068014949; // shppict
    public static final int TAG_SHPINST = 2067811713; // shpinst
    public static final int TAG_SHPRSLT = 2068084420; // shprslt
    public static final int TAG_SMALL = 109548807; // small
    public static final int TAG_SYM = 114375; // sym
    public static final int TAG_SRC = 114148; // src
    public static final int TAG_SRC_OCR = -1954656843; //src-ocr
    public static final int TAG_SRC_URL = -1954650618; //src-url
    public static final int TAG_SECT = 3526211; // sect
    public static final int TAG_SCRIPT = -907685685; //script
    public static final int TAG_START = 109757538; // start
    public static final int TAG_SVG = 114276; // svg
    public static final int TAG_T = 116;
    public static final int TAG_TARGET = -880905839; // target
    public static final int TAG_TABLE_CELL = -1551130623; // table-cell
    public static final int TAG_TABLE = 110115790; // table
    public static final int TAG_TABLE_ROW = -1989684389; // table-row
    public static final int TAG_TABLE_OF_CONTENT = 136036834; // table-of-content
    public static final int TAG_TABLE_OF_CONTENT_ENTRY_TEMPLATE = -532786496; // table-of-content-entry-template
    public static final int TAG_TABLE_OF_CONTENT_SOURCE = 1110150758; // table-of-content-source
    public static final int TAG_TAB = 114581; // tab
    public static final int TAG_TC = 3695; // tc
    public static final int TAG_TBL = 114622; // tbl
    public static final int TAG_TEXT_LINE_THROUGH_STYLE = -1717538000; // text-line-through-style
    public static final int TAG_TEXT_PROPERTIES = 316122579; // text-properties
    public static final int TAG_TEXT_UNDERLINE_STYLE = -969540912; // text-underline-style
    public static final int TAG_TEXT = 3556653; // text
    public static final int TAG_TOC = 115016; // toc
    /**
     * The codes for tr, td, th, tt and tc are all 116*31 = 3596 plus the last character: 3710,
     * 3696, 3700, 3712 and 3695.
     */
    public static final int TAG_TR = 3710; // tr
    public static final int TAG_TD = 3696; // td
    public static final int TAG_TH = 3700; // th
    /**
     * title-info and title below are distinct strings with unrelated codes. The shorter name's
     * hash cannot be read off from the longer one.
     */
    public static final int TAG_TITLE_INFO = -1819862269; // title-info
    public static final int TAG_TITLE = 110371416; // title
    public static final int TAG_TT = 3712; // tt
    public static final int TAG_TYPE = 3575610; // type
    /**
     * For ul: 117*31 + 108 = 3735. For uc below: 117*31 + 99 = 3726.
     */
    public static final int TAG_UL = 3735; // ul
    public static final int TAG_UNDERLINE = -1026963764; // underline
    public static final int TAG_U = 0x00000075; // u
    public static final int TAG_UC = 3726; // uc
    public static final int TAG_VALUE = 111972721; // value
    public static final int TAG_VANISH = -823764357; // vanish
    /**
     * For val: 118*961 + 97*31 + 108 = 113398 + 3007 + 108 = 116513.
     */
    public static final int TAG_VAL = 116513; // val
    public static final int TAG_V = 0x00000076; // v
    public static final int TAG_VERSION = 351608024; // version
    public static final int TAG_VERTALIGN = -1385955212; // vertalign
    public static final int TAG_WIDTH = 113126854; // width
    public static final int TAG_W = 0x00000077; // w
    public static final int TAG_WRITTEN = 1603019031; // "written"
    /**
     * For xml: 120*961 + 109*31 + 108 = 115320 + 3379 + 108 = 118807.
     */
    public static final int TAG_XML = 118807; // xml
    /**
     * For year: 121*29791 + 101*961 + 97*31 + 114 = 3604711 + 97061 + 3007 + 114 = 3704893.
     */
    public static final int TAG_YEAR = 3704893; // year

    /**
     * For ansi: 97*29791 + 110*961 + 115*31 + 105 = 2889727 + 105710 + 3565 + 105 = 2999107.
     */
    public static final int TAG_ANSI = 2999107; // ansi
    /**
     * Appending the three characters cpg to ansi multiplies its code by 31 once per character with
     * wrapping, which is how this longer name ends up with a negative value.
     */
    public static final int TAG_ANSICPG = -847817865; // ansicpg
    public static final int TAG_AUTOMATIC_STYLES = -1025172796; // automatic-styles
    public static final int TAG_AUTO_TEXT_INDENT = 397359662; // auto-text-indent
}
