/*
 * Web-content fragment that uses CommonWebFragment's behaviour unchanged.
 */
package com.zennomex.alt399.luckydraw.activity;

import com.zennomex.alt399.common.activity.CommonWebFragment;

public class LuckyDrawFragment extends CommonWebFragment {
}
