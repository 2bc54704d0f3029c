package app.resourceids;

/**
 * 뷰 모드 ID.
 */
public final class ViewModeIds {
    /**
     * 첫 모드 인덱스
     */
    public final static int firstModeIndex = 0;
    /**
     * 두 번째 모드 인덱스
     */
    public final static int secondModeIndex = 1;
    /**
     * 세 번째 모드 인덱스
     */
    public final static int thirdModeIndex = 2;
    /**
     * 모드 ID 배열
     */
    public final static int[] modeIds = new int[]{2130968963, 2130968964, 2130968965};
}
