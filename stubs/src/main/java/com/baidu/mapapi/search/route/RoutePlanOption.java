// Stand-in for the Baidu map SDK's route plan options' common part.
package com.baidu.mapapi.search.route;

@SuppressWarnings("unchecked")
public abstract class RoutePlanOption<T extends RoutePlanOption<T>> {
    PlanNode from, to;

    public T from(PlanNode n) { from = n; return (T) this; }

    public T to(PlanNode n) { to = n; return (T) this; }
}
