/*
 * Holds one chat message with its attachments, sender info and flags. getImages() filters the
 * attached files down to those FileUtil treats as images. It returns them in a new list sorted by
 * registration time and leaves the files field in its original order.
 */
package net.brabevel.oitalk.api.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.brabevel.common.util.FileUtil;

public class Message implements Serializable {
    public String _id;
    public String notice_id;		// 배차일 경우 배차번호
	public String party_id;			// 메시지 작성자
    public String group_id;
    public String creator_id;		// 작성자
	public String category_id;		// Protocol.MessageCategoryLog, MessageCategoryParkingSMS, MessageCategoryParkingSMSRedirect
	public List<_File> files;       // 첨부파일 목록
	public String content_type;
	public String body;             // 전송메시지
	public String reg_dt;
	public boolean read;
    public boolean deleted;         // 삭제 여부
	public Sec sec;					// ParkingSMS, MessageCategoryParkingSMSRedirect 발신자 정보

    public boolean individual; // 1:1 대화방
	public String job_id;

	// comparator to sort a list by date put time
	private static final Comparator<_File> mFileRegDtCompartor = new Comparator<_File>() {
		@Override
		public int compare(_File lhs, _File rhs) {
			// A null or empty reg_dt sorts as an empty string, so undated files come first. The
			// comparison is purely textual and ignores case.
			String lhsDt = (TextUtils.isEmpty(lhs.reg_dt) == false ? lhs.reg_dt : "");
			String rhsDt = (TextUtils.isEmpty(rhs.reg_dt) == false ? rhs.reg_dt : "");

			return lhsDt.compareToIgnoreCase(rhsDt);
		}
	};

	public Message() {
		// Starts with an empty Sec, so reading sec needs no null check unless it is later replaced
		// with null.
		sec = new Sec();
	}

    private void sort(List<_File> files) {
		Collections.sort(files, mFileRegDtCompartor);
    }

    public List<_File> getImages() {
        List<_File> images = new ArrayList<>();

        // Returns a new empty list rather than null when there are no files.
        if (files == null || files.isEmpty()) {
            return images;
        }

        for (_File f : files) {
            // Decided from the file name alone.
            if (FileUtil.isImageFile(f.name) == false) {
                continue;
            }

            images.add(f);
        }

        sort(images);

        return images;
    }
}
