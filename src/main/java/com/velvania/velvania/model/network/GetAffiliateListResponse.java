/*
 * Reply with a numeric success flag and a list of affiliates, each with a name and a url.
 */
package com.velvania.velvania.model.network;

import java.util.List;

public class GetAffiliateListResponse {
    public class AffiliateList {
        public String name;
        public String url;
    }

    public Integer success;
    public List<AffiliateList> results;
}
