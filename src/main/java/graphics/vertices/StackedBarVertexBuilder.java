/*
 * Computes the same rectangles as BarVertexBuilder, with the same x positions, zero-based value
 * spans, segment splitting and scaling, but writes them with the axes swapped. The value-axis
 * edges go into the x slots and the position-axis edges into the y slots. Only the order of
 * arguments to addRect differs from the parent. The loop is repeated here in full rather than
 * shared, so a change to the parent's geometry must be repeated in this method too.
 */
package graphics.vertices;

import java.util.List;

import ri.c_2;

/**
 * 가로 방향으로 놓인 바를 구성하는 꼭지점 정보를 생성.
 */
public class StackedBarVertexBuilder extends BarVertexBuilder {

    //----------------------------------------------------------------------------------------------------------------------------------------
    // 생성
    //----------------------------------------------------------------------------------------------------------------------------------------

    public StackedBarVertexBuilder(int size, float colWidth, int dataSetCount, boolean inverted) {
        // The arguments go in order to the parent's barSpacing, barsPerGroup and stacked fields,
        // so colWidth sets the spacing between bars and inverted turns on segment splitting.
        super(size, colWidth, dataSetCount, inverted);
    }


    //----------------------------------------------------------------------------------------------------------------------------------------
    // 변환
    //----------------------------------------------------------------------------------------------------------------------------------------

    /**
     * 꼭지점 정보를 생성합니다.
     * X와 Y를 바꾸어 탑재합니다.
     * @param data 바 항목 리스트
     */
    @Override
    public void buildVertices(List<c_2> data) {

        int dataSetIndex = 0;
        int port = this.barsPerGroup - 1;

        // The same entry bound as the parent: data.size() times scaleX, so a scaleX below 1 visits
        // only the leading entries.
        float bufferSize = data.size() * this.scaleX;

        float barWidthHalf = this.barWidth / 2.0f;

        for(int i = dataSetIndex; i < bufferSize; i++) {

            c_2 e = data.get(i);

            // The same x formula as the parent, so bars of both builders line up when given equal
            // settings.
            float x = e.c() + i * port + this.startOffset + i * this.barSpacing + this.barSpacing / 2f;

            float left;
            float top;
            float right;
            float bottom;

            float y = e.b();
            float[] vals = e.f();

            if(this.horizontal) {

                if(!this.stacked || vals == null) {

                    left = x - 0.5f + barWidthHalf;
                    right = x + 0.5f - barWidthHalf;

                    top = (y >= 0) ? y : 0;
                    bottom = (y <= 0) ? y : 0;

                    if(bottom < 0) {
                        bottom *= this.scaleY;
                    }
                    else {
                        top *= this.scaleY;
                    }

                    // Horizontal writes top, right, bottom, left: with left 5.4, right 6.0, top 3
                    // and bottom 0 the buffer gets 3, 6.0, 0, 5.4, so the scaled value edges land
                    // where the parent puts left and right.
                    addRect(top, right, bottom, left);
                }
                else {

                    float yStart = e.b();

                    for(int k = 0; k < vals.length; k++) {

                        yStart -= vals[k];
                        // value walks the running totals as in the parent: for a total of 6 and
                        // segments {1, 2, 3} it is 6, then 5, then 3.
                        float value = vals[k] + yStart;

                        left = x - 0.5f + barWidthHalf;
                        right = x + 0.5f - barWidthHalf;

                        top = (value >= 0) ? value : 0;
                        bottom = (value <= 0) ? value : 0;

                        if(bottom < 0) {
                            bottom *= this.scaleY;
                        }
                        else {
                            top *= this.scaleY;
                        }

                        addRect(top, right, bottom, left);
                    }
                }
            }
            else {

                if(!this.stacked || vals == null) {

                    left = x - 0.5f + barWidthHalf;
                    right = x + 0.5f - barWidthHalf;

                    top = (y >= 0) ? y : 0;
                    bottom = (y <= 0) ? y : 0;

                    if(top > 0) {
                        top *= this.scaleY;
                    }
                    else {
                        bottom *= this.scaleY;
                    }

                    // Non-horizontal writes bottom, right, top, left; the same rectangle gives 0,
                    // 6.0, 3, 5.4, with the value span ascending in the x slots.
                    addRect(bottom, right, top, left);
                }
                else {

                    float yStart = e.b();

                    for(int k = 0; k < vals.length; k++) {

                        yStart -= vals[k];
                        float value = vals[k] + yStart;

                        left = x - 0.5f + barWidthHalf;
                        right = x + 0.5f - barWidthHalf;

                        top = (value >= 0) ? value : 0;
                        bottom = (value <= 0) ? value : 0;

                        if(top > 0) {
                            top *= this.scaleY;
                        }
                        else {
                            bottom *= this.scaleY;
                        }

                        addRect(bottom, right, top, left);
                    }
                }
            }
        }

        // Resets the write position as the parent does, so the coordinates stay in values until
        // the next build overwrites them.
        this.reset();
    }
}
