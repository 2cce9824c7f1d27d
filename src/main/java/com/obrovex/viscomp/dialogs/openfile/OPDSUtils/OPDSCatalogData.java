/*
 * Serializable holder of one catalog's title, path, password and proxy settings; id starts at -1
 * and dateadd at 0.
 */
package com.obrovex.viscomp.dialogs.openfile.OPDSUtils;

import java.io.Serializable;

public class OPDSCatalogData implements Serializable {
    public String title = null;
    public String path = null;
    public String password = null;
    public String proxy = null;
    public int proxyType1 = 0;
    public int useHTTP1 = 1;
    public long id = -1;
    public long dateadd = 0;
}
