package com.example.ui;

import com.alnemex.newstarway.entity.MessageEntity;

import java.util.List;

/**
 * Persistence contract for MessageEntity. All keys, including acid, poid and index, are passed as
 * strings.
 */
public interface MessageEntityDao {
	public void save(MessageEntity m);

	public void update(MessageEntity m, String index);

	public void delete(String acid);

	public MessageEntity findByIdAndAcid(String acid, String poid);

	List<MessageEntity> findAllWithAcidWithIndex(String acid, String aindex);

}
