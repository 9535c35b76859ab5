package fi.fenravo.kit.sanomakit_analytics_base.events;

/**
 * A search: the search terms and the category searched in, which may be null.
 */
public class SearchView extends Event {

    private static final long serialVersionUID = -3260542377158519816L;
    private String terms;
    private String category;

    public SearchView(String terms, String category) {
        this.terms = terms;
        this.category = category;
    }

    public String getTerms() {
        return terms;
    }

    public String getCategory() {
        return category;
    }
}
