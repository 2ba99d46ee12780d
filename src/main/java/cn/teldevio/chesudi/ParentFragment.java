package cn.teldevio.chesudi;

import android.support.v4.app.Fragment;

/**
 * 所有 Fragment 的基类
 */
public class ParentFragment extends Fragment {
}
