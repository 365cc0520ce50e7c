// Stand-in for MagicIndicator's IPagerTitleView: a title told when it is selected, and how far a scroll leaves or enters it.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(float percent);

    void onEnter(float percent);
}
