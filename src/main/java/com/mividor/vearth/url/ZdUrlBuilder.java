/*
 * Builds tile request URLs for custom layers. getURL starts from URLTemplate or from the level's
 * service plus request=GetMap, then appends query parameters chosen by the layer's data type.
 * Types 0 and 1 turn the tile into a linear record offset through GetHDFIndex and LookForBFID, and
 * type 5 through LookForPageID. These helpers number tiles level by level, take each level's first
 * index from the cumulative tables m_count and m_globe, and group tiles into square pages of
 * bigImageSize/tileSize tiles per side. The other types send sector bounds, level, row and column
 * directly.
 */
package com.mividor.vearth.url;

import com.mividor.vearth.layer.CustomLayerInfo;
import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.util.Tile;
import gov.nasa.worldwind.util.TileUrlBuilder;
import gov.nasa.worldwind.util.WWXML;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 自定义图层的URL构造
 * 
 */
public class ZdUrlBuilder implements TileUrlBuilder {
	
	private CustomLayerInfo customLayerInfo = null;
    /**
     * When non-null, this replaces the service-derived base and is used verbatim, since parameters
     * are appended to it directly with &.
     */
    public String URLTemplate;
    /**
     * Joined to the layer name, or to the dataset for case 10, as userId_name in every case except
     * 11.
     */
    public String userId = "";
    
    /**
     * 按图片等级顺应地理瓦片下，各个级别图片的累积数
     */
    private static final int[] m_count = {
        0,
        1,
        (1 + 4),
        (1 + 4 + 16),
        (1 + 4 + 16 + 64),
        (1 + 4 + 16 + 64 + 256),
        (1 + 4 + 16 + 64 + 256 + 1024),
        (1 + 4 + 16 + 64 + 256 + 1024 + 4096),
        (1 + 4 + 16 + 64 + 256 + 1024 + 4096 + 16384),
        (1 + 4 + 16 + 64 + 256 + 1024 + 4096 + 16384 + 65536),
        (1 + 4 + 16 + 64 + 256 + 1024 + 4096 + 16384 + 65536 + 262144),
        (1 + 4 + 16 + 64 + 256 + 1024 + 4096 + 16384 + 65536 + 262144 + 1048576),
        (1 + 4 + 16 + 64 + 256 + 1024 + 4096 + 16384 + 65536 + 262144 + 1048576 + 4194304),
        (1 + 4 + 16 + 64 + 256 + 1024 + 4096 + 16384 + 65536 + 262144 + 1048576 + 4194304 + 16777216),
        (1 + 4 + 16 + 64 + 256 + 1024 + 4096 + 16384 + 65536 + 262144 + 1048576 + 4194304 + 16777216 + 67108864),
        (1 + 4 + 16 + 64 + 256 + 1024 + 4096 + 16384 + 65536 + 262144 + 1048576 + 4194304 + 16777216 + 67108864 + 268435456),
        (1 + 4 + 16 + 64 + 256 + 1024 + 4096 + 16384 + 65536 + 262144 + 1048576 + 4194304 + 16777216 + 67108864 + 268435456 + 1073741824),
    };

    /**
     * 按图片等级顺应经纬度范围下，各个级别图片的累积数
     */
    private static final long[] m_globe = {
        0,
        50,
        (50 + 200),
        (50 + 200 + 800),
        (50 + 200 + 800 + 3200),
        (50 + 200 + 800 + 3200 + 12800),
        (50 + 200 + 800 + 3200 + 12800 + 51200),
        (50 + 200 + 800 + 3200 + 12800 + 51200 + 204800),
        (50 + 200 + 800 + 3200 + 12800 + 51200 + 204800 + 819200),
        (50 + 200 + 800 + 3200 + 12800 + 51200 + 204800 + 819200 + 3276800),
        (50 + 200 + 800 + 3200 + 12800 + 51200 + 204800 + 819200 + 3276800 + 13107200),
        (50 + 200 + 800 + 3200 + 12800 + 51200 + 204800 + 819200 + 3276800 + 13107200 + 52428800),
        (50 + 200 + 800 + 3200 + 12800 + 51200 + 204800 + 819200 + 3276800 + 13107200 + 52428800 + 209715200),
        (50 + 200 + 800 + 3200 + 12800 + 51200 + 204800 + 819200 + 3276800 + 13107200 + 52428800 + 209715200 + 838860800),
        (50 + 200 + 800 + 3200 + 12800 + 51200 + 204800 + 819200 + 3276800 + 13107200 + 52428800 + 209715200 + 838860800 + 3355443200L),
        (50 + 200 + 800 + 3200 + 12800 + 51200 + 204800 + 819200 + 3276800 + 13107200 + 52428800 + 209715200 + 838860800 + 3355443200L + 13421772800L),
        (50 + 200 + 800 + 3200 + 12800 + 51200 + 204800 + 819200 + 3276800 + 13107200 + 52428800 + 209715200 + 838860800 + 3355443200L + 13421772800L + 53687091200L),
        (50 + 200 + 800 + 3200 + 12800 + 51200 + 204800 + 819200 + 3276800 + 13107200 + 52428800 + 209715200 + 838860800 + 3355443200L + 13421772800L + 53687091200L + 214748364800L),
        (50 + 200 + 800 + 3200 + 12800 + 51200 + 204800 + 819200 + 3276800 + 13107200 + 52428800 + 209715200 + 838860800 + 3355443200L + 13421772800L + 53687091200L + 214748364800L + 858993459200L),
        (50 + 200 + 800 + 3200 + 12800 + 51200 + 204800 + 819200 + 3276800 + 13107200 + 52428800 + 209715200 + 838860800 + 3355443200L + 13421772800L + 53687091200L + 214748364800L + 858993459200L + 3435973836800L),
        (50 + 200 + 800 + 3200 + 12800 + 51200 + 204800 + 819200 + 3276800 + 13107200 + 52428800 + 209715200 + 838860800 + 3355443200L + 13421772800L + 53687091200L + 214748364800L + 858993459200L + 3435973836800L + 13743895347200L),
    };

    /**
     * Only the user id and layer info are kept. getURL reads customLayerInfo without a null check,
     * so info must be non-null.
     */
    public ZdUrlBuilder(String _userId, AVList params, CustomLayerInfo info) {
        this.userId = _userId;
        this.customLayerInfo = info;
    }

    @Override
    public URL getURL(Tile tile, String imageFormat) throws MalformedURLException {
    	StringBuffer sb;
        if (this.URLTemplate == null) {
            String service = tile.getLevel().getService();
            // fixGetMapString prepares the service string so that parameters can be appended to
            // it.
            sb = new StringBuffer(WWXML.fixGetMapString(service));
            sb.append("&request=GetMap");
        } else {
            sb = new StringBuffer(this.URLTemplate);
        }

        // A data type other than 0 to 5, 10 or 11 appends nothing beyond the base.
        int dataType = this.customLayerInfo.getDataType();
        switch (dataType) {
        	case 0:
        	case 1:
        		// The level name must parse as an integer, or Integer.valueOf throws
        		// NumberFormatException. dataType is passed on as bFlag: 1 selects the
        		// power-of-two quadtree numbering and 0 the 36-degree global grid.
        		long bfid = this.GetHDFIndex(Integer.valueOf(tile.getLevel().getLevelName()),
        				tile.getRow(), tile.getColumn(), dataType);
        		
                sb.append("&HDFName=");
                sb.append(this.customLayerInfo.getLayerName());
                sb.append("&indexOffset=");
                sb.append(bfid);
                sb.append("&L=");
                sb.append(tile.getLevel().getLevelName());
                sb.append("&X=");
                sb.append(tile.getColumn());
                sb.append("&Y=");
                sb.append(tile.getRow());
                sb.append("&userID=");
                sb.append(this.userId + "_" + this.customLayerInfo.getLayerName());
        		break;
        	case 2:
        	case 3:
        		   String layerName = this.customLayerInfo.getLayerName();
                   // Bounds are in degrees, ordered west, south, east, north.
                   String sector = tile.getSector().getMinLongitude().degrees + "," + tile.getSector().getMinLatitude().degrees +
                           "," + tile.getSector().getMaxLongitude().degrees + "," + tile.getSector().getMaxLatitude().degrees;
                   int width = tile.getLevel().getTileWidth();
                   int height = tile.getLevel().getTileHeight();

                   sb.append("&method=GetMapImg");
                   sb.append("&mapName=");
                   sb.append(layerName);
                   sb.append("&sector=");
                   sb.append(sector);
                   sb.append("&width=");
                   sb.append(width);
                   sb.append("&height=");
                   sb.append(height);
                   sb.append("&level=");
                   sb.append(tile.getLevel().getLevelName());
                   sb.append("&row=");
                   sb.append(tile.getRow());
                   sb.append("&column=");
                   sb.append(tile.getColumn());
                   sb.append("&userID=");
                   sb.append(this.userId + "_" + layerName);
        		break;
        	case 4:
                sb.append("&layerName=");
                sb.append(this.customLayerInfo.getLayerName());
                sb.append("&column=");
                sb.append(tile.getColumn());
                sb.append("&row=");
                sb.append(tile.getRow());
                sb.append("&level=");
                // Unlike the other cases this sends the numeric level, not the level name.
                sb.append(tile.getLevelNumber());
                sb.append("&userID=");
                sb.append(this.userId + "_" + this.customLayerInfo.getLayerName());
                break;
        	case 5:
        		// Tiles are taken as 256 pixels here. An out-of-range tile yields -1, which is
        		// still sent as indexOffset.
        		int pageId = this.LookForPageID(tile.getLevelNumber(), tile.getRow(), tile.getColumn(),
        				this.customLayerInfo.getBigPicSize(), 256);
        		sb.append("&HDFName=");
                sb.append(this.customLayerInfo.getLayerName());
                sb.append("&indexOffset=");
                sb.append(pageId);
                sb.append("&userID=");
                sb.append(this.userId + "_" + this.customLayerInfo.getLayerName());
                break;
        	case 10:
        		 // sector, width and height are the variables declared in case 2, reassigned here
        		 // before use.
        		 sector = tile.getSector().getMinLongitude().degrees + "," + tile.getSector().getMinLatitude().degrees +
                  "," + tile.getSector().getMaxLongitude().degrees + "," + tile.getSector().getMaxLatitude().degrees;
        		 width = tile.getLevel().getTileWidth();
        		 height = tile.getLevel().getTileHeight();
        		 sb.append("&T=");
        		 sb.append(tile.getLevel().getDataset());
        		 sb.append("&L=");
        		 sb.append(tile.getLevel().getLevelName());
        		 sb.append("&X=");
        		 sb.append(tile.getColumn());
        		 sb.append("&Y=");
        		 sb.append(tile.getRow());
        		 sb.append("&sector=");
        		 sb.append(sector);
        		 sb.append("&width=");
        		 sb.append(width);
        		 sb.append("&height=");
        		 sb.append(height);
        		 sb.append("&userID=");
                 sb.append(this.userId + "_" + tile.getLevel().getDataset());
        		 break;
        	case 11:
                 
        		// The level is shifted by 2 and rows are counted from the opposite edge. A level n
        		// with 2^n*2 rows maps row r to 2^(n+1)-r-1, so at level 1 row 0 becomes 3.
        		int td_level = tile.getLevel().getLevelNumber() + 2;
                int td_row = (int) ((Math.pow(2, tile.getLevel().getLevelNumber()) * 2) - tile.getRow() - 1);
                int td_col = tile.getColumn();
                sector = tile.getSector().getMinLongitude().degrees + "," + tile.getSector().getMinLatitude().degrees +
                                 "," + tile.getSector().getMaxLongitude().degrees + "," + tile.getSector().getMaxLatitude().degrees;
                sb.append("&layerName=");
                sb.append(this.customLayerInfo.getLayerName());
                sb.append("&column=");
                sb.append(td_col);
                sb.append("&row=");
                sb.append(td_row);
                sb.append("&level=");
                sb.append(td_level);
                sb.append("&sector=");
                sb.append(sector);
        		break;
        }
        
        

        // Only spaces are percent-encoded; any other character reaches the URL constructor as is.
        return new java.net.URL(sb.toString().replace(" ", "%20"));
    }

    /**
     * 返回小瓦片所在的大图ID
     * @param level 级数
     * @param index_y 瓦片下Y索引
     * @param index_x 瓦片下X索引
     * @param bigImageSize 大图尺寸
     * @param tileSize 小图尺寸
     * @return 返回小瓦片所在的大图ID号，越界返回-1
     */
    private int LookForPageID(int level, int index_y, int index_x, int bigImageSize, int tileSize) {
        // m_count[level] is the sum of 4^k for k<level, the tile count of all shallower levels of
        // a single-root quadtree. It is therefore this level's first index, and level must be 0 to
        // 16 for the lookup.
        int count = m_count[level];
        // Tiles per page side, for example 512/256 = 2.
        int rank = bigImageSize / tileSize;
        double max = Math.pow(2, level);

        // Only the upper bound is checked; negative indices pass through.
        if (index_y >= max || index_x >= max)
            return -1;

        int result = 0;

        // Example: level 2 with rank 2 gives max 4 and 2 pages per side. Tile y=3, x=1 falls in
        // page row 1, column 0, so the result is 5 + 1*4*2 + 0 + 1*2 + 1 = 16.
        if ((int)max >= rank) {
            int dimensionPerPage = (int)(max / rank);

            int indexPerPage_y = (int)Math.floor(((double)index_y / max) * dimensionPerPage);
            int indexPerPage_x = (int)Math.floor(((double)index_x / max) * dimensionPerPage);
            result = count + indexPerPage_y * (int)max * rank + indexPerPage_x * rank * rank;

            int bitLevelIndex_y = index_y % rank;
            int bitLevelIndex_x = index_x % rank;

            result += (bitLevelIndex_y * rank) + bitLevelIndex_x;
        } else {
            // When the level fits inside one page, tiles are numbered row by row from the level
            // offset; level 1 tile y=1, x=0 with rank 4 gives 1 + 2 = 3.
            result = count + (index_y

            * (int)max + index_x);
        }

        return result;
    }

    /**
     * 返回地理瓦片中的序号
     * @param level 级数
     * @param startLatitude 首级瓦片的纬度跨度
     * @param index_y 瓦片下Y索引
     * @param index_x 瓦片下X索引
     * @param bigImageSize 大图尺寸(像素)
     * @param tileSize 小图尺寸(像素)
     * @param bFlag 数据类型
     * @return 序号，越界返回-1
     */
    private long LookForBFID(int level, double startLatitude, long index_y, long index_x, int bigImageSize, int tileSize, int bFlag) {
        long bfid = -1;

        long globe = 0;
        // bFlag 1 is a single-root quadtree with 2^level tiles per side, offset by m_count[level],
        // and it rejects negative indices too.
        if (bFlag == 1) {
            globe = (long)Math.pow(2, level);
            if (index_y < 0 || index_x < 0 || index_y >= globe || index_x >= globe)
                return -1;

            int dimensionPerPage = bigImageSize / tileSize;
            // Example for the paged branch: level 2 with 1024-pixel pages of 512-pixel tiles gives
            // 2 tiles and 2 pages per side. Tile y=3, x=1 lies in page row 1, column 0, so bfid =
            // 5 + 1*2*4 + 0 + 1*2 + 1 = 16.
            if (dimensionPerPage > Math.pow(2, level)) {
                bfid = m_count[level] + index_y * globe + index_x;
            } else {
                long trueLevelDimension = (long)(globe / dimensionPerPage);

                long pageIndex_y = index_y * trueLevelDimension / globe;
                long pageIndex_x = index_x * trueLevelDimension / globe;

                bfid = m_count[level] + pageIndex_y * trueLevelDimension * dimensionPerPage * dimensionPerPage + pageIndex_x * (dimensionPerPage * dimensionPerPage)
                        + (index_y - pageIndex_y * dimensionPerPage) * dimensionPerPage + (index_x - pageIndex_x * dimensionPerPage);
            }
        } else {
            // Any other bFlag uses a grid of 180*2^level/startLatitude rows by twice as many
            // columns; startLatitude 36 gives 5 by 10 = 50 tiles at level 0. m_globe[level] is the
            // sum of 50*4^k for k<level, the index of this level's first tile.
            globe = (long)((m_globe[level]));

            long dimensionPerPage = bigImageSize / tileSize;
            long dimensionLatitude = (long)((180.0 * Math.pow(2, level)) / startLatitude);
            long dimensionLongitude = 2 * dimensionLatitude;

            // Unlike the bFlag 1 branch, negative indices are not rejected here.
            if (index_y >= dimensionLatitude || index_x >= dimensionLongitude)
                return -1;

            // Tiles in whole pages are numbered page by page, then leftover right columns row by
            // row, then leftover bottom rows across the full width. Example: level 0 with 2 tiles
            // per page side forms 2x5 whole pages over rows 0 to 3, numbered 0 to 39. The right
            // strip is 0 columns wide, so row 4 takes 40 to 49.
            if (dimensionLatitude >= dimensionPerPage) {
                long pageDimension_y = dimensionLatitude / dimensionPerPage;
                long pageDimension_x = dimensionLongitude / dimensionPerPage;
                long lastPageIndex_y = pageDimension_y * dimensionPerPage - 1;
                long lastPageIndex_x = pageDimension_x * dimensionPerPage - 1;

                if (index_y <= lastPageIndex_y && index_x <= lastPageIndex_x) {
                    bfid = globe + (long)Math.floor(index_y / dimensionPerPage) * (pageDimension_x * dimensionPerPage * dimensionPerPage) + (long)Math.floor(index_x

                    / dimensionPerPage) * (dimensionPerPage * dimensionPerPage) + (index_y % dimensionPerPage)

                    * dimensionPerPage + (index_x % dimensionPerPage);
                } else if (index_y <= lastPageIndex_y) {
                    // 右侧不足一整页的剩余列
                    bfid = globe + pageDimension_y * pageDimension_x * dimensionPerPage * dimensionPerPage
                            + index_y * (dimensionLongitude - lastPageIndex_x - 1) + index_x - lastPageIndex_x - 1;
                } else {
                    // 下方不足一整页的剩余行
                    bfid = globe + pageDimension_y * pageDimension_x * dimensionPerPage * dimensionPerPage
                            + (lastPageIndex_y + 1) * (dimensionLongitude - lastPageIndex_x - 1)
                            + (index_y - lastPageIndex_y - 1) * dimensionLongitude + index_x;
                }
            } else {
                // A level smaller than one page is numbered row by row across the full width.
                bfid = globe + index_y

                * dimensionLongitude + index_x;
            }
        }

        return bfid;
    }

    /**
     * bFlag 1 shifts the tile indices so the data's south-west corner becomes (0,0). perl is the
     * tile span in degrees at the visible level, and lon and lat count whole tiles from -180 and
     * -90 to that corner. Example: perl 18 with the corner at 0,0 gives lon 10 and lat 5, so
     * column 12, row 6 becomes x 2, y 1.
     */
    public long GetHDFIndex(int level, long index_y, long index_x, int bFlag) {
        long bfid = 0;
        if (bFlag == 1) {
            int truelevel = customLayerInfo.getDataStartLevel();
            // The level is rebased from the visible numbering to the data's own starting level.
            int dataLevel = level + customLayerInfo.getVisibleStartLevel() - truelevel;

            double sx = customLayerInfo.getSWLongitude();
            double sy = customLayerInfo.getSWLatitude();
            double perl = 36.0 / Math.pow(2, level + customLayerInfo.getVisibleStartLevel());
            long lon = (long)((180.0 + sx) / perl);
            long lat = (long)((90.0 + sy) / perl);
            index_x -= lon;
            index_y -= lat;
            // Tile size is fixed at 512 pixels in both branches.
            bfid = LookForBFID(dataLevel, 36.0, index_y, index_x, this.customLayerInfo.getBigPicSize(), 512, bFlag);
        } else {
            // Other flags pass the level offset by visibleStartLevel together with the raw tile
            // indices.
            bfid = LookForBFID(level + this.customLayerInfo.getVisibleStartLevel(), 36.0, index_y, index_x, this.customLayerInfo.getBigPicSize(), 512, bFlag);
        }

        return bfid;
    }
}
