// Stand-in for another module's class kd.scmc.msmob.pojo.CardData: the cards (region containers) that a home page shows.
package kd.scmc.msmob.pojo;

import java.util.LinkedHashSet;
import java.util.Set;

public class CardData {

    private final Set<String> cards = new LinkedHashSet<>();

    public void add(String card) {
        cards.add(card);
    }

    public boolean contains(String card) {
        return cards.contains(card);
    }
}
