/*
 * Web-content fragment that uses CommonWebFragment's behaviour unchanged.
 */
package com.zennomex.alt399.needhelp.activity;

import com.zennomex.alt399.common.activity.CommonWebFragment;

public class HelpMainFragment extends CommonWebFragment {

}
