/*
 * Response that narrows getQuery so it returns a ScoreRulesDetailsResponseQuery.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.ScoreRulesDetailsResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Response;

public class ScoreRulesDetailsResponse extends Response {
    /**
     * Tagged with JSON name q; it stays null on a new instance, so callers must handle null.
     */
    @JSONField(name = "q")
    private ScoreRulesDetailsResponseQuery query;

    @Override
    public ScoreRulesDetailsResponseQuery getQuery() {
        return query;
    }

    public void setQuery(ScoreRulesDetailsResponseQuery query) {
        this.query = query;
    }

}
