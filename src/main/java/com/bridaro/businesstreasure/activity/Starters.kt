package com.bridaro.businesstreasure.activity

import android.content.Context
import android.content.Intent
import com.bridaro.businesstreasure.bean.CardInfoBean
import com.bridaro.businesstreasure.bean.PictureTypeItemRes
import com.bridaro.businesstreasure.bean.StoryTypeItemRes

fun startAddCardStep2Activity(context: Context, card: CardInfoBean?) =
    context.startActivity(Intent(context, AddCardStep2Activity::class.java).putExtra("cardInfo", card))

fun startAddCardStep3Activity(context: Context, card: CardInfoBean?) =
    context.startActivity(Intent(context, AddCardStep3Activity::class.java).putExtra("cardInfo", card))

fun startShareCardActivity(context: Context, card: CardInfoBean?) =
    context.startActivity(Intent(context, ShareCardActivity::class.java).putExtra("cardInfo", card))

/**
 * type "other" opens someone else's card.
 */
fun startCardInfoActivity(context: Context, card: CardInfoBean?, type: String?) = context.startActivity(
    Intent(context, CardInfoActivity::class.java).putExtra("cardInfo", card).putExtra("type", type)
)

fun Context.startCaseInfoActivity(item: PictureTypeItemRes) =
    startActivity(Intent(this, CaseInfoActivity::class.java).putExtra("item", item))

fun Context.startStoryInfoActivity(item: StoryTypeItemRes) =
    startActivity(Intent(this, StoryInfoActivity::class.java).putExtra("item", item))
