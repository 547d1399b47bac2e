package cn.lorvaria.survivalwarbox.fragment;

/**
 * 视频分类的列表：与FrushFragment相同，分类取自参数"typeid"
 */
public class VideoFragment extends FrushFragment {
}
