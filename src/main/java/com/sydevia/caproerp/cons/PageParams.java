/*
 * Holds two groups of string constants, implicitly public static final: PAGE_ values are mostly
 * uppercase codes, and PARAMS_ values are mostly lowercase keys.
 */
package com.sydevia.caproerp.cons;

public interface PageParams {
    String PAGE_SALES="SALES";
    String PAGE_SALES_RETURN="SALES_RETURN";
    String PAGE_PURCHASE="PURSE";
    String PAGE_PURCHASE_RETURN="PURSE_RETURN";
    String PAGE_EXPENSE="EXPENSE";
    String PAGE_CAPITAL="CAPITAL";
    String PAGE_PRODUCT_BRAND_LIST="PBRALT";
    String PAGE_PRODUCT_CATEGORY_LIST="PCATLT";
    String PAGE_PRODUCT_UNIT_TYPE_LIST="PUNTLT";
    String PAGE_EXPENSE_CATEGORY_LIST="ECTYPE";
    String PAGE_PARTY_TYPES_LIST="PATYPE";
    String PAGE_STOCK_TRANSFER="STOCK_TRANSFER";



    /**
     * PARAMS_TOTAL_AMOUNT, PARAMS_NET_TOTAL and PARAMS_IS_RETURN have the same strings as
     * TableColumns' MASTER_TOTAL_AMOUNT, MASTER_NET_TOTAL and MASTER_IS_RETURN, so the two sets
     * are interchangeable wherever strings are compared by value.
     */
    String PARAMS_CARTED_ITEMS="carted_items";
    String PARAMS_TOTAL_AMOUNT="total_amt";
    String PARAMS_NET_TOTAL="net_total";
    String PARAMS_CGST_AMOUNT="cgst_amt";
    String PARAMS_IGST_AMOUNT="igst_amt";
    String PARAMS_CAPITAL="capital";
    String PARAMS_CATEGORY="category";
    String PARAMS_BRAND="brand";
    String PARAMS_UNIT_TYPE="unit_type";
    String PARAMS_GENERAL="params";
    String PARAMS_IS_RETURN="is_return";
    String PARAMS_PARTY_TYPE="party_type";
    String PARAMS_PARTY="party";
    String PARAMS_MASTER_INFO="master_info";
    String PARAMS_EMPLOYEE="employee";
    String PARAMS_EMPLOYEE_LIST="employee_list";
    String PARAMS_PRODUCT="product";
    String PARAMS_SUCCESS_MESSAGE="success_message";
    String PARAMS_BUNDLE="BUNDLE";
    String PARAMS_PAGE_CODE="page_code";

}
