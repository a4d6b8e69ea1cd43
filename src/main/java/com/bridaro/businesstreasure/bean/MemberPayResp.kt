package com.bridaro.businesstreasure.bean

class MemberPayResp {
    var rows: List<Row>? = null

    class Row {
        var goodsType: String? = null
        var goodsName: String? = null
        var description: String? = null
        var price: String? = null
        var isChoose: Boolean = false
    }
}
