package com.pririnia.itam.dao;

import org.springframework.stereotype.Repository;

/**
 * DAO of the node operations; the cloud discovery grids hold it but call nothing on it.
 */
@Repository
public class NodeOperationsDAO {
}
