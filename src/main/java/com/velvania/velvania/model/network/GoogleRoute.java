/*
 * Route reply. Each route has legs with a distance and a duration, each given as a text label plus
 * an integer value, and an overview polyline points string.
 */
package com.velvania.velvania.model.network;

import java.util.List;

public class GoogleRoute {
    public class RouteBaseValue {
        public String text;
        public Integer value;
    }

    public class RouteLeg {
        public RouteBaseValue distance;
        public RouteBaseValue duration;
    }

    public class RouteOverviewPoline {
        public String points;
    }

    public class Routes {
        public List<RouteLeg> legs;
        /**
         * The field name keeps the underscore so that, with no annotation, it matches the key
         * directly.
         */
        public RouteOverviewPoline overview_polyline;
    }

    public List<Routes> routes;
    public String status;
}
