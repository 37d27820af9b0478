// Stand-in for the platform interface kd.bos.form.events.PagerClickListener: hears page turns of an entry.
package kd.bos.form.events;

public interface PagerClickListener {

    void pagerClick(PagerClickEvent e);
}
