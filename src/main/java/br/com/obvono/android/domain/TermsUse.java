package br.com.obvono.android.domain;

/**
 * Body of api/terms: the terms that the user accepts.
 */
public class TermsUse {
    private String terms;
    private String privacy;
    private String entity_id;

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }
}
