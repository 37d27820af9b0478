// The stand-in's own: a bill page's entry pages, as the page's own interface (IMobPagePlugin) names them.
package kd.bos.standin;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

/** IMobPagePlugin extends it and names the pages again, so a page's own interface always decides. */
public interface EntryPages {

    /** The page that views a row of the entry; none for a page that names none. */
    default String getEntryViewFormKey(String entryKey) {
        return this instanceof IMobPagePlugin ? ((IMobPagePlugin) this).getEntryViewFormKey(entryKey) : null;
    }

    default String getEntryEditFormKey(String entryKey) {
        return this instanceof IMobPagePlugin ? ((IMobPagePlugin) this).getEntryEditFormKey(entryKey) : null;
    }
}
