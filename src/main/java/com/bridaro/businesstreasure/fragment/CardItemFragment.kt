package com.bridaro.businesstreasure.fragment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.bean.CardInfoBean
import com.bridaro.businesstreasure.view.CardView

/**
 * A page that shows one card.
 */
class CardItemFragment : Fragment(R.layout.fragment_card_item) {
    var onClick: (() -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<CardView>(R.id.cardview).setData(arguments?.getSerializable("cardInfo") as? CardInfoBean)
        view.setOnClickListener { onClick?.invoke() }
    }
}

fun cardItemFragment(card: CardInfoBean): Fragment = CardItemFragment().apply {
    arguments = bundleOf("cardInfo" to card)
}
