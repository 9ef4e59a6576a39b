package com.quickblox.customobjects.model;

import com.b.a.a.b_2;
import com.quickblox.core.model.QBEntityWrap;

/**
 * Exposes the count held in coc as this wrapper's entity.
 */
public class QBCustomObjectsCountWrap implements QBEntityWrap<Integer> {

    @b_2(a = "items")
    private QBCustomObjectsCount coc;

    /**
     * Returns the instance of {@link QBCustomObjectsCount} class
     *
     * @return instance of {@link QBCustomObjectsCount} class
     */
    public QBCustomObjectsCount getCustomObjectsCount() {
        return coc;
    }

    /**
     * Sets the instance of {@link QBCustomObjectsCount} class
     *
     * @param coc new instance of {@link QBCustomObjectsCount} class
     */
    public void setCustomObjectsCount(QBCustomObjectsCount coc) {
        this.coc = coc;
    }

    /**
     * Requires coc to be set; with a null coc this throws NullPointerException.
     */
    @Override
    public Integer getEntity() {
        return coc.getCount();
    }
}
