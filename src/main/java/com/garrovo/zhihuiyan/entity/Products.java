package com.garrovo.zhihuiyan.entity;

import com.garrovo.android.ResultBean;

import java.io.Serializable;

/**
 * Product reply. data starts non-null, so getData() only returns null after setData(null).
 */
public class Products extends BaseBean implements Serializable {

    private ProductsData data = new ProductsData();

    public ProductsData getData() {
        return data;
    }

    public void setData(ProductsData data) {
        this.data = data;
    }

    /**
     * Same fields as ResponseBean: ResultActivity turns it back into JSON and reads that as a
     * ResponseBean, so the field names must stay state, result and productId.
     */
    public static class ProductsData implements Serializable {
        private String state;
        private ResultBean result;
        private String productId;
    }
}
